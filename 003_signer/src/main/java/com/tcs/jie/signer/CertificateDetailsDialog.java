/*
 * Shows a modal, fixed-size dialog that parses an encoded X.509 certificate and lists its main
 * fields in a two-column Field/Value table, with the full text of the selected row in a read-only
 * text area below. The constructor lays out the table, the text area and an OK button with one
 * shared GridBagConstraints object, and registers the dialog itself as the selection and button
 * listener. It then fills the table through populateFields and selects the first row, which makes
 * valueChanged show that row's value. A parsing failure leaves the constructor as a
 * CertificateException, so the caller gets no dialog.
 */
package com.tcs.jie.signer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * Acts as its own listener for row selection and the OK button, so both handlers read the
 * components created in the constructor.
 */
class CertificateDetailsDialog extends JDialog implements ActionListener, ListSelectionListener {

private static final long serialVersionUID = 1L;
/**
 * Eleven-row grid whose column 1 holds the text that valueChanged copies into the details area.
 */
public JTable table;
	JTextArea detailsArea;
	JButton okButton;
	/**
	 * Encoded certificate given to the constructor and parsed by populateFields.
	 */
	byte[] certificateBytes;
	/**
	 * Parsed form of certificateBytes, set by populateFields.
	 */
	X509Certificate certificate;

	/**
	 * Throws CertificateException from populateFields when the bytes cannot be parsed, before the
	 * dialog is titled or sized.
	 */
	CertificateDetailsDialog(byte[] certificateBytes) throws CertificateException {

		Container contentPane = getContentPane();
		this.certificateBytes = certificateBytes;
		contentPane.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// Eleven rows are fixed up front, and populateFields writes into them by index from 0 to
		// 8, so the row count must cover every index used there.
		String rowData[][] = { { null, null }, { null, null }, { null, null }, { null, null }, { null, null },
				{ null, null }, { null, null }, { null, null }, { null, null }, { null, null }, { null, null } };
		// Empty strings instead of null let valueChanged call toString on any row, including rows
		// that populateFields leaves unfilled.
		for (int i = 0; i < rowData.length; i++) {
			rowData[i][0] = "";
			rowData[i][1] = "";
		}
		String columnNames[] = { "Field", "Value" };
		table = new ReadOnlyTable(this, rowData, columnNames);
		table.setRowSelectionAllowed(true);
		table.getTableHeader().setReorderingAllowed(false);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// The 330 by 140 internal padding sizes the table's scroll pane. ipadx is not reset before
		// the text area is added, so that pane gets the same width padding.
		gridBagConstraints.ipadx = 330;
		gridBagConstraints.ipady = 140;
		gridBagConstraints.insets = new Insets(15, 10, 10, 15);
		table.setShowGrid(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getTableHeader().setReorderingAllowed(false);
		// The widths 160 and 174 add up to 334, close to the 330 padding, and AUTO_RESIZE_OFF
		// keeps them as set.
		TableColumn field = table.getColumnModel().getColumn(0);
		field.setPreferredWidth(160);
		field = table.getColumnModel().getColumn(1);
		field.setPreferredWidth(174);
		contentPane.add(new JScrollPane(table), gridBagConstraints);
		detailsArea = new JTextArea();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.ipady = 110;
		gridBagConstraints.insets = new Insets(15, 10, 0, 15);
		detailsArea.setEditable(false);
		contentPane.add(new JScrollPane(detailsArea), gridBagConstraints);
		okButton = new JButton("OK");
		okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		okButton.setMnemonic('O');
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.ipadx = 6;
		gridBagConstraints.ipady = -3;
		contentPane.add(okButton, gridBagConstraints);
		// The listener is attached before populateFields and before the row selection below, so
		// the first selection already reaches valueChanged.
		table.getSelectionModel().addListSelectionListener(this);
		okButton.addActionListener(this);
		populateFields();
		// Fires valueChanged for row 0, so the details area opens showing the version.
		table.setRowSelectionInterval(0, 0);
		this.setTitle("Certificate Details");
		this.setModal(true);
		this.setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setBounds(220, 100, 400, 430);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the 400 by 430 window by subtracting half its size from the screen centre. For
		// example, a 1920 by 1080 screen gives x 760 and y 325. This replaces the fixed bounds set
		// just above.
		setBounds(d.width / 2 - 200, d.height / 2 - 215, 400, 430);
		this.setAlwaysOnTop(true);

	}

	/**
	 * Copies the Value column of the newly selected row into the details area.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getSource() == table.getSelectionModel()) {
			// getSelectedRow returns -1 when the selection is cleared; the text shown then stays.
			int i = table.getSelectedRow();
			if (i < 0)
				return;
			String s = table.getValueAt(i, 1).toString();
			// Issuer (row 3) and Subject (row 6) are split into one name component per line unless
			// the value starts with a comma. For example, "CN=A, O=B" becomes " CN=A\n O=B", where
			// the added leading space matches the space left after each comma.
			if (s.indexOf(",") != 0)
				if (i == 6 || i == 3) {
					s = s.replaceAll(",", "\n");
					s = " " + s;
				}
			detailsArea.setText(s);
		}
	}

	/**
	 * OK hides and releases the dialog; events from any other source are ignored.
	 */
	public void actionPerformed(ActionEvent actionevent) {
		if (actionevent.getSource() == okButton) {
			setVisible(false);
			dispose();
			return;
		} else {
			return;
		}
	}

	/**
	 * Parses certificateBytes with the X.509 CertificateFactory, stores the result in certificate
	 * and writes a label and a value into rows 0 to 8 of the model. Any failure, including one
	 * from closing the stream, is rethrown as CertificateException.
	 */
	private void populateFields() throws CertificateException {
		try {
			boolean keyUsageBits[];
			ByteArrayInputStream inputStream = new ByteArrayInputStream(certificateBytes);
			CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
			certificate = (X509Certificate) certificatefactory.generateCertificate(inputStream);
			String version = String.valueOf(certificate.getVersion());
			table.getModel().setValueAt("Version", 0, 0);
			// The version number gets a V prefix, so 3 is shown as V3.
			table.getModel().setValueAt("V" + version, 0, 1);
			// The serial is shown in lowercase hexadecimal, so 255 appears as ff.
			String serialNumber = certificate.getSerialNumber().toString(16);
			table.getModel().setValueAt("Serial number", 1, 0);
			table.getModel().setValueAt(serialNumber, 1, 1);
			String signatureAlgorithm = certificate.getSigAlgName();
			table.getModel().setValueAt("Signature algorithm", 2, 0);
			table.getModel().setValueAt(signatureAlgorithm, 2, 1);
			String issuer = certificate.getIssuerX500Principal().toString();
			table.getModel().setValueAt("Issuer", 3, 0);
			table.getModel().setValueAt(issuer, 3, 1);
			// The pattern gives full day and month names, a two-digit day, a four-digit year and
			// 12-hour time with an AM or PM marker, in the default locale and time zone.
			SimpleDateFormat simpledateformat = new SimpleDateFormat("EEEEE, MMMMM dd, yyyy hh:mm:ss aaa");
			String validFrom = simpledateformat.format(certificate.getNotBefore());
			String validTo = simpledateformat.format(certificate.getNotAfter());
			table.getModel().setValueAt("Valid from", 4, 0);
			table.getModel().setValueAt(validFrom, 4, 1);
			table.getModel().setValueAt("Valid to", 5, 0);
			table.getModel().setValueAt(validTo, 5, 1);
			String subject = certificate.getSubjectX500Principal().toString();
			table.getModel().setValueAt("Subject", 6, 0);
			table.getModel().setValueAt(subject, 6, 1);
			String publicKey = certificate.getPublicKey().toString();
			if (publicKey != null) {
				// Only the text before the first line break of the key's toString is kept. If
				// there is no line break, substring throws and the catch below turns this into a
				// CertificateException.
				publicKey = publicKey.substring(0, publicKey.indexOf('\n'));
				table.getModel().setValueAt("Public Key", 7, 0);
				table.getModel().setValueAt(publicKey, 7, 1);
			}
			keyUsageBits = certificate.getKeyUsage();
			// A certificate without a key usage extension yields null here, which leaves row 8
			// blank.
			if (keyUsageBits != null) {
				String keyUsageNames[] = {"Digital Signature", "Non-Repudiation", "Key Encipherment", "Data Encipherment", "Key Agreement",
						"Key Certificate Sign", "CRL Sign", "Encipher only", "Decipher only" };
				// Set bits are joined with ", " in index order. For example, bits 0 and 2 give
				// "Digital Signature, Key Encipherment", and if no bit is set the value stays
				// empty.
				String verboseKeyUsage = "";
				if (keyUsageBits[0])
					verboseKeyUsage = keyUsageNames[0];
				if (keyUsageBits[1])
					if (verboseKeyUsage.length() > 0)
						verboseKeyUsage = verboseKeyUsage + ", " + keyUsageNames[1];
					else
						verboseKeyUsage = keyUsageNames[1];
				if (keyUsageBits[2])
					if (verboseKeyUsage.length() > 0)
						verboseKeyUsage = verboseKeyUsage + ", " + keyUsageNames[2];
					else
						verboseKeyUsage = keyUsageNames[2];
				if (keyUsageBits[3])
					if (verboseKeyUsage.length() > 0)
						verboseKeyUsage = verboseKeyUsage + ", " + keyUsageNames[3];
					else
						verboseKeyUsage = keyUsageNames[3];
				if (keyUsageBits[4])
					if (verboseKeyUsage.length() > 0)
						verboseKeyUsage = verboseKeyUsage + ", " + keyUsageNames[4];
					else
						verboseKeyUsage = keyUsageNames[4];
				if (keyUsageBits[5])
					if (verboseKeyUsage.length() > 0)
						verboseKeyUsage = verboseKeyUsage + ", " + keyUsageNames[5];
					else
						verboseKeyUsage = keyUsageNames[5];
				if (keyUsageBits[6])
					if (verboseKeyUsage.length() > 0)
						verboseKeyUsage = verboseKeyUsage + ", " + keyUsageNames[6];
					else
						verboseKeyUsage = keyUsageNames[6];
				if (keyUsageBits[7])
					if (verboseKeyUsage.length() > 0)
						verboseKeyUsage = verboseKeyUsage + ", " + keyUsageNames[7];
					else
						verboseKeyUsage = keyUsageNames[7];
				if (keyUsageBits[8])
					if (verboseKeyUsage.length() > 0)
						verboseKeyUsage = verboseKeyUsage + ", " + keyUsageNames[8];
					else
						verboseKeyUsage = keyUsageNames[8];
				table.getModel().setValueAt("Key Usage", 8, 0);
				table.getModel().setValueAt(verboseKeyUsage, 8, 1);
			}
			inputStream.close();

		} catch (IOException ioexception) {
			throw new CertificateException(ioexception);
		} catch (Exception exception) {
			throw new CertificateException(exception);
		}
	}

}
