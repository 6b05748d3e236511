package com.tcs.jie.signer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for the PKCS#11 token name, slot number and library path (and for the
 * Mozilla store the NSS arguments) before the token is configured. OK keeps what was typed and
 * the caller checks it; anything else (Cancel, closing the window) counts as cancelled.
 */
class SlotDialog extends JDialog implements ActionListener {
	private static final long	serialVersionUID	= 1L;

	private JTextField			nameField, slotField, libraryField, nssArgsField;

	private JButton				okButton;

	private String				tokenName;

	private long				slotNumber			= -1;

	private String				libraryPath;

	private String				nssArgs;

	private boolean				cancelled			= true;

	SlotDialog(JFrame pFrame, String keystoreKind) {
		// Modal: setVisible(true) blocks the caller until actionPerformed or closing the window
		// disposes the dialog.
		super(pFrame, "Select the " + keystoreKind + " slot", true);
		// Closing by the window frame leaves cancelled true.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// With no layout manager, every component is placed by absolute bounds, with rows 32
		// pixels apart.
		getContentPane().setLayout(null);
		setResizable(false);
		setAlwaysOnTop(true);
		nameField = addField("Token Name:", 0);
		slotField = addField("Slot Number:", 1);
		libraryField = addField("Library Path:", 2);
		// The row count places the buttons and sizes the window. For example, 3 rows put the
		// buttons at y=116 in a 440x196 window, and 4 rows (Mozilla) put them at y=148 in a
		// 440x228 window.
		int rows = 3;
		// Only the Mozilla store takes NSS arguments.
		if ("Mozilla".equals(keystoreKind))
			nssArgsField = addField("NSS Arguments:", rows++);
		okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");
		okButton.setBounds(120, 20 + 32 * rows, 80, 25);
		cancelButton.setBounds(220, 20 + 32 * rows, 80, 25);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		getContentPane().add(okButton);
		getContentPane().add(cancelButton);
		// Enter acts as OK.
		getRootPane().setDefaultButton(okButton);
		setSize(440, 100 + 32 * rows);
		// Passing null centres the dialog on the screen.
		setLocationRelativeTo(null);
	}

	private JTextField addField(String label, int row) {
		JLabel jLabel = new JLabel(label);
		JTextField field = new JTextField();
		jLabel.setBounds(20, 15 + 32 * row, 100, 21);
		field.setBounds(125, 15 + 32 * row, 285, 21);
		getContentPane().add(jLabel);
		getContentPane().add(field);
		return field;
	}

	/**
	 * OK stores the fields (a slot number that is not a number stays -1); both buttons close the
	 * dialog.
	 */
	public void actionPerformed(ActionEvent pEvent) {
		if (pEvent.getSource() == okButton) {
			cancelled = false;
			tokenName = nameField.getText();
			libraryPath = libraryField.getText();
			if (nssArgsField != null)
				nssArgs = nssArgsField.getText();
			try {
				// An empty or non-numeric entry gives -1, which the caller must check.
				slotNumber = Long.parseLong(slotField.getText().trim());
			} catch (NumberFormatException e) {
				slotNumber = -1;
			}
		}
		// Hiding and disposing releases the caller blocked in setVisible(true).
		setVisible(false);
		dispose();
	}

	boolean isCancelled() {
		return cancelled;
	}

	String getTokenName() {
		return tokenName;
	}

	long getSlotNumber() {
		return slotNumber;
	}

	String getLibraryPath() {
		return libraryPath;
	}

	/**
	 * Null unless the store is Mozilla and OK was pressed.
	 */
	String getNssArgs() {
		return nssArgs;
	}
}
