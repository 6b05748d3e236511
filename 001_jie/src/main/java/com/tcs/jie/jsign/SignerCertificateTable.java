/*
 * Shows the certificates of the store in a read-only table and writes the user's choice into the
 * JSign passed in. The certs vector and the table rows are filled in the same order, so a selected
 * row index is used directly as an index into certs. Because the dialog is modal and the
 * constructor makes it visible, construction returns only after OK hides it or Cancel or the close
 * box disposes it. At that point the caller reads the choice from the signer; a Cancel leaves the
 * signer unchanged.
 */
package com.tcs.jie.jsign;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import com.tcs.jie.common.CertParams;

/**
 * Modal dialog that lists the certificates of the store and lets the user choose one; OK hands the
 * choice to the signer, Cancel only closes it. It is shown from the constructor and blocks until
 * it is hidden.
 */
class SignerCertificateTable extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * CertDetails in row order; nothing sorts or filters the table, which keeps the row-to-index
	 * mapping valid.
	 */
	private Vector certs = null;

	private JSign signer = null;

	private JTable certificateTable = null;

	private JButton viewButton = null;

	private JButton okButton = null;

	private JButton cancelButton = null;

	SignerCertificateTable(JFrame owner, Vector certs, JSign signer) {
		super(owner, "Select Signer Certificate", true);
		this.certs = certs;
		this.signer = signer;
		DefaultTableModel tableModel = new DefaultTableModel(new Object[] { "Issued To", "Issued By", "Serial No", "Expiration Date" }, 0) {
			private static final long serialVersionUID = 1L;

			// Returning false means a double click cannot open a cell editor and change a shown
			// value.
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		for (int i = 0; i < certs.size(); i++) {
			CertDetails cd = (CertDetails) certs.get(i);
			tableModel.addRow(new Object[] { cd.getSubjectDN(), cd.getIssuerDN(), cd.getSerialNo(), cd.getExpiryDate() });
		}
		certificateTable = new JTable(tableModel);
		certificateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselecting row 0 lets OK work without a click; an empty store has no row, so View and
		// OK do nothing.
		if (certs.size() > 0) {
			certificateTable.setRowSelectionInterval(0, 0);
		}
		viewButton = new JButton("View");
		okButton = new JButton("OK");
		cancelButton = new JButton("Cancel");
		viewButton.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(viewButton);
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(certificateTable), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Closing the window acts like Cancel: nothing is written to the signer.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(600, 300);
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		// getSelectedRow gives -1 when nothing is selected; then View and OK both fall through and
		// the dialog stays open.
		int row = certificateTable.getSelectedRow();
		if (e.getSource() == cancelButton) {
			dispose();
		} else if (row >= 0 && e.getSource() == viewButton) {
			CertDetails cd = (CertDetails) certs.get(row);
			signer.viewSignerCertFromStore(cd.getIssuerDN(), cd.getSerialNo());
		} else if (row >= 0 && e.getSource() == okButton) {
			CertDetails cd = (CertDetails) certs.get(row);
			CertParams cp = new CertParams();
			// The issuer DN and serial number pair identifies the store certificate, the same pair
			// that View passes to viewSignerCertFromStore.
			cp.setIssuerDN(cd.getIssuerDN());
			cp.setSerialNo(cd.getSerialNo());
			cp.setCertDestination(2);
			signer.setCertParams(cp);
			signer.setCertDetails(cd);
			// OK hides instead of disposing; either one ends the modal block in the constructor.
			setVisible(false);
		}
	}
}
