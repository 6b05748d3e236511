/*
 * Shows a modal table of the certificates in the given map and hands the chosen one to the JSign
 * signer. The constructor turns each map entry into a CertDetails, fills table rows in that same
 * order and records per row the key that finds its entry again, then blocks in setVisible until
 * the window closes. View, OK and Cancel all reach actionPerformed: OK writes the chosen
 * certificate's details, certificate and chain into the signer before disposing, while Cancel only
 * sets the flag read by isCancelled. The selection listener keeps View and OK enabled only on rows
 * that hold a certificate.
 */
package com.tcs.jie.signer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import com.tcs.jie.license.LicenseCheck;

import unnamed.CertDetails;
import unnamed.CertificateEntry;
import unnamed.Log;
import unnamed.LogFactory;
import unnamed.LogLevel;

/**
 * Modal dialog that lists the certificates of the map and lets the user choose one; OK passes the
 * choice to the signer, Cancel only sets the cancelled flag.
 */
class CertificateSelectionDialog extends JDialog implements ActionListener, MouseListener, ListSelectionListener {
	private static final long	serialVersionUID		= 1L;

	private JTable				certificateTable		= null;

	/**
	 * Maps a table row index to the string issuer DN + "_" + hex serial, which View and OK use as
	 * the key into certificateMap; a lookup finds an entry only when the map is keyed in that
	 * exact form.
	 */
	private HashMap<Integer, String> rowCertificateKeys;

	/**
	 * Receives the chosen certificate's subject, serial, alias, certificate and chain when OK is
	 * pressed.
	 */
	private JSign				signer					= null;

	/**
	 * Row last read by View or OK: -1 until then, and -1 again after View with nothing selected;
	 * OK stores its fallback of 0 instead.
	 */
	private int					selectedRow				= -1;

	/**
	 * Filled in map iteration order, so index i here matches table row i and the row key stored
	 * for i.
	 */
	private ArrayList<CertDetails> certificates = null;

	private JButton				viewButton				= null;

	private JButton				okButton				= null;

	private JButton				cancelButton			= null;

	private DefaultTableModel	tableModel				= null;

	/**
	 * Count of real certificates; table rows at or beyond this index are blank padding and must
	 * not be treated as selectable.
	 */
	private int					certificateCount		= 0;

	private JLabel				logoLabel				= null;

	private Map<String, CertificateEntry> certificateMap;

	/**
	 * Remains false when the window is closed from its title bar, because that path never reaches
	 * actionPerformed.
	 */
	private boolean cancelled							= false;

	/**
	 * Set to 0, 1 or 2 from the licence status; 1 and 2 show a logo and 2 also makes it clickable.
	 */
	private int									logoStatus;

	/**
	 * Held as Object and handed to Log.log on every warning or error raised by this dialog.
	 */
	private static Object logger = LogFactory.getLogger(CertificateSelectionDialog.class);

	CertificateSelectionDialog(JFrame pFrame, Map<String, CertificateEntry> certificateMap, JSign pSigner) {
		super(pFrame, "Select Signer Certificate", true);
		setAlwaysOnTop(true);
		rowCertificateKeys = new HashMap<Integer, String>();
		this.certificateMap = certificateMap;
		certificates = new ArrayList<CertDetails>();
		Object[][] data = null;
		Set<String> certMapKeys = this.certificateMap.keySet();
		CertDetails tempCertDtl = null;
		X509Certificate tempCert = null;
		CertificateEntry tempCertEntry = null;
		String alias = "";
		// This single pass over the key set fixes the row order for the whole dialog, since both
		// the table and rowCertificateKeys are later filled by walking certificates by index.
		for (String key : certMapKeys) {
			tempCertEntry = this.certificateMap.get(key);
			tempCert = tempCertEntry.getCertificate();
			alias = tempCertEntry.getAlias();
			tempCertDtl = new CertDetails();
			tempCertDtl.setIssuerPrincipal(tempCert.getIssuerX500Principal());
			tempCertDtl.setSubjectPrincipal(tempCert.getSubjectX500Principal());
			tempCertDtl.setIssuerDn(tempCert.getIssuerDN().toString());
			tempCertDtl.setSubjectDn(tempCert.getSubjectDN().toString());
			tempCertDtl.setExpirationDate(tempCert.getNotAfter().toString());
			tempCertDtl.setNotBefore(tempCert.getNotBefore().toString());
			// Stored as lowercase hex, e.g. serial 255 becomes "ff"; the row key reuses this form,
			// so map keys must match it.
			tempCertDtl.setSerialNumber(tempCert.getSerialNumber().toString(16));
			// Condensed to the numeric code from keyUsageCode, 100 when no usable key-usage bits
			// are found.
			tempCertDtl.setKeyUsage(keyUsageCode(tempCert));
			tempCertDtl.setAlias(alias);
			certificates.add(tempCertDtl);
		}
		
		this.certificateCount = certificates.size();

		this.signer = pSigner;
		boolean status = true;
		String imageFilename = null;
		Class<?> signerClass = null;
		ClassLoader cl = null;
		signerClass = signer.getClass();
		if(signerClass == null){
			status = false;
			Log.log(logger, "Unable to load image",LogLevel.WARNING);
		}
		if(status){
			// The signer's class loader is used to read the image resource; a null loader logs a
			// warning and skips the copy, leaving imageFilename null.
			cl = signerClass.getClassLoader();
			if(cl == null){
				status = false;
				Log.log(logger, "Unable to load image",LogLevel.WARNING);
			}
		}
		
		// Maps the three recognised licence status strings to 0, 1 and 2; any other value only
		// logs a warning and leaves the field at its default 0, so no logo is shown.
		if (LicenseCheck.getLicenseStatus().equals("LN")) {
			logoStatus = 0;
		} else if (LicenseCheck.getLicenseStatus().equals("LO")) {
			logoStatus = 1;
		} else if (LicenseCheck.getLicenseStatus().equals("LL")) {
			logoStatus = 2;
		} else {
			Log.log(logger , "Unable to set the status of logo" , LogLevel.WARNING);
		}
		
		if(status){
			try{
				
				InputStream fi =  cl.getResourceAsStream("cert.jpg");
				// A missing resource only logs; imageFilename stays null and the icon label falls
				// back to placeholder text.
				if(fi == null){
					Log.log(logger, "Unable to load image",LogLevel.WARNING);
				}else{
					ByteArrayOutputStream fbaos = new ByteArrayOutputStream();
					int bytes_read = 1;
					// Reads in 1000-byte chunks until read returns -1 at end of stream; a read
					// count of 0 would also end the loop because the condition tests for a
					// positive count.
					do{
						byte[] fbufRead = new byte[1000];
						bytes_read = fi.read(fbufRead);
						if(bytes_read != -1){
							fbaos.write(fbufRead, 0, bytes_read);
						}
						
					}while(bytes_read > 0);
					fi.close();
					byte[] fbufUse = fbaos.toByteArray();
					fbaos.close();
					// Writes the image into a new temp file of its own, removed when the program ends.
					File tempFile = File.createTempFile("cert",".jpg");
					tempFile.deleteOnExit();
					String filePath = tempFile.getAbsolutePath();
					FileOutputStream fos  = new FileOutputStream(filePath);
					fos.write(fbufUse);
					fos.close();
					imageFilename = filePath;
					
				}
			}catch(IOException ex){
				Log.log(logger, "Unable to load image",LogLevel.WARNING);
				Log.log(logger, ex.toString(),LogLevel.WARNING);
				
				
			}catch(Exception ex){
				Log.log(logger, "Unable to load image",LogLevel.WARNING);
				
				Log.log(logger, ex.toString(),LogLevel.WARNING);
			}
		}
		
		/*
		 * Create panel which will contain the labels and certificateSelectionPanel
		 */
		JPanel selectionPanel = new JPanel(new GridBagLayout());
		JPanel certificateSelectionPanel = null;
		JLabel tempJLabel1 = null;
		JLabel tempJLabel2 = null;
		JLabel tempJLabel3 = null;
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		constraints.gridheight = 2;
		JLabel iconLabel = null;
		// The placeholder text is chosen only by whether the temp copy succeeded; the icon set
		// just below is loaded straight through this class's own class loader either way.
		if(imageFilename == null){
			iconLabel = new JLabel("Icon not loaded");
		}else{
			iconLabel = new JLabel(new ImageIcon(imageFilename));
		}
		constraints.insets = new Insets(5, 5, 5, 5);
		selectionPanel.add(iconLabel);
		// Placement inside selectionPanel comes from setBounds calls like this one, because the
		// panel's layout is switched to null once all children are added; the GridBagConstraints
		// take effect only for components added to certificateSelectionPanel with them.
		iconLabel.setBounds(17, 12, 38, 56);
		iconLabel.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("cert.jpg")));
		
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 8;
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.anchor = GridBagConstraints.WEST;
		tempJLabel1 = new JLabel("Select your digital certificate to digitally sign file(s)");
		tempJLabel1.setFont(new Font("Dialog", Font.PLAIN, 11));
		selectionPanel.add(tempJLabel1);
		tempJLabel1.setBounds(74, 27, 240, 15);
		
		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.insets = new Insets(4, 5, 5, 5);
		constraints.anchor = GridBagConstraints.WEST;
		tempJLabel2 = new JLabel("Click [View Certificate] to view more details of the certificate");
		tempJLabel2.setFont(new Font("Dialog", Font.PLAIN, 11));
		selectionPanel.add(tempJLabel2);
		tempJLabel2.setBounds(74, 53, 291, 15);
		
		certificateSelectionPanel = new JPanel(new GridBagLayout());
		//Certificate List
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.ipadx = 430;
		constraints.ipady = 100;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(5, 2, 5, 2);
		String[] certListTitle = null;
		
		// Allocates at least seven rows so the list shows blank rows when few certificates exist,
		// e.g. 3 certificates give 7 rows and 10 give 10; the model widens each four-cell row to
		// the five column titles.
		if(certificateCount <=7)
			data = new Object[7][4];
		else
			data = new Object[certificateCount][4];
		
		certListTitle =  new String[5];
		certListTitle[0] = "Issued To";
		certListTitle[1] = "Issued By";
		certListTitle[2] = "Serial No";
		certListTitle[3] = "Expiration Date";
		certListTitle[4] = "Issuer Details";
		
		tableModel = new DefaultTableModel(data, certListTitle);
		certificateTable = new CertificateListTable(this, tableModel);
		String subjectCN = "";
		String issuerCN = "";
		String serialNumber = "";
		String issuerDetails = "";
		String expDate = "";
		for (int i = 0; i < certificates.size(); i++) {
			CertDetails tempCertDtls = certificates.get(i);
			
			// Takes the text after the first "CN" plus the three characters "CN=" and cuts it at
			// the next comma, e.g. "CN=Alice, O=Org" gives "Alice"; the issuer name below is
			// extracted the same way.
			String subject = tempCertDtls.getSubjectDn();
			subjectCN = subject.substring(subject.indexOf("CN") + 3);
			if (subjectCN.indexOf(",") != -1)
				subjectCN = subjectCN.substring(0, subjectCN.indexOf(","));
			String issuer = tempCertDtls.getIssuerDn();
			issuerCN = issuer.substring(issuer.indexOf("CN") + 3);
			if (issuerCN.indexOf(",") != -1)
				issuerCN = issuerCN.substring(0, issuerCN.indexOf(","));
			// The full issuer DN fills the fifth column and forms the first half of the row key.
			issuerDetails = tempCertDtls.getIssuerDn();
			serialNumber = tempCertDtls.getSerialNumber();
			expDate = tempCertDtls.getExpirationDate();
			if (i < certificateTable.getRowCount()) {
				certificateTable.getModel().setValueAt(subjectCN, i, 0);
				certificateTable.getModel().setValueAt(issuerCN, i, 1);
				certificateTable.getModel().setValueAt(serialNumber, i, 2);
				certificateTable.getModel().setValueAt(expDate, i, 3);
				certificateTable.getModel().setValueAt(issuerDetails, i, 4);
				// Records the lookup key for this row so View and OK can reach the same
				// CertificateEntry later.
				rowCertificateKeys.put(i, issuerDetails + "_" + serialNumber);
			} else {
				Object[] dataInRow = new Object[5];
				dataInRow[0] = subjectCN;
				dataInRow[1] = issuerCN;
				dataInRow[2] = serialNumber;
				dataInRow[3] = expDate;
				dataInRow[4] = issuerDetails;
				tableModel.addRow(dataInRow);
			}
		}
		TableColumnModel tableColumnModel = certificateTable.getColumnModel();
		// All five columns start at 98 pixels and Serial No is then narrowed to 68, 460 pixels in
		// total; with auto-resize off these widths stay fixed and the scroll pane scrolls sideways
		// if needed.
		for (int columnNumber = 0; columnNumber < 5; columnNumber++)
			tableColumnModel.getColumn(columnNumber).setPreferredWidth(98);
		TableColumn tableColumn = tableColumnModel.getColumn(2);
		tableColumn.setPreferredWidth(68);
		constraints.gridheight = 4;
		constraints.gridwidth = 5;

		certificateTable.getTableHeader().setReorderingAllowed(false);
		certificateTable.setRowSelectionAllowed(true);
		certificateTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Selects the first row before the selection listener is attached, so valueChanged does
		// not run for it and View and OK start enabled; with no certificates the blank row 0 is
		// still selected, which is why the buttons are disabled explicitly further down.
		certificateTable.setRowSelectionInterval(0, 0);
		certificateTable.setFont(new Font("Dialog", Font.PLAIN, 11));
		JScrollPane scrollPane = new JScrollPane(certificateTable);
		certificateTable.setToolTipText("List of signer certificates.");

		certificateSelectionPanel.add(scrollPane, constraints);

		viewButton = new JButton("View Certificate");
		constraints.gridx = 0;
		constraints.gridy = 5;
		constraints.ipadx = 0;
		// A negative ipady shrinks the button height by three pixels below its preferred size.
		constraints.ipady = -3;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		viewButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		constraints.insets = new Insets(5, 2, 5, 0);
		viewButton.setMnemonic('V');
		viewButton.setToolTipText("Click to view the selected certificate.");

		certificateSelectionPanel.add(viewButton, constraints);
		okButton = new JButton("OK");
		constraints.gridx = 3;
		constraints.ipadx = 40;
		// The wide left inset pushes OK toward the right edge, next to Cancel.
		constraints.insets = new Insets(5, 148, 5, 5);
		okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		okButton.setMnemonic('O');
		okButton.setToolTipText("Click to select the certificate for signing.");
		certificateSelectionPanel.add(okButton, constraints);

		cancelButton = new JButton("Cancel");
		constraints.gridx = 4;
		constraints.ipadx = 20;
		constraints.insets = new Insets(5, 0, 5, 0);
		cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		cancelButton.setMnemonic('C');
		cancelButton.setToolTipText("Click to close the dialog.");
		certificateSelectionPanel.add(cancelButton, constraints);
		
		certificateSelectionPanel.setBorder(BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(),""));
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.ipadx = 0;
		constraints.ipady = 0;
		constraints.insets = new Insets(10, 5, 5, 5);
		constraints.gridheight = 3;
		constraints.gridwidth = 12;
		selectionPanel.add(certificateSelectionPanel);
		certificateSelectionPanel.setBounds(12, 83, 468, 177);
		
		constraints.gridx = 3;
		constraints.gridy = 5;
		constraints.gridheight = 1;
		constraints.gridwidth = 3;
		constraints.insets = new Insets(5, 5, 5, 5);
		tempJLabel3 = new JLabel("Copyright (c) 2008 Northwind Digital Ltd.");
		constraints.gridx = 8;
		constraints.gridwidth = 1;
		tempJLabel3.setFont(new Font("Dialog", Font.PLAIN, 11));
		constraints.anchor = GridBagConstraints.CENTER;
		selectionPanel.add(tempJLabel3);
		tempJLabel3.setBounds(12, 267, 262, 15);
		// Status 1 shows the logo only; status 2 also gives it a hand cursor and a mouse listener
		// bound to this dialog.
		if(logoStatus == 1 || logoStatus == 2){
			logoLabel = new JLabel();
			logoLabel.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("dhruvam.JPG")));
			logoLabel.setBounds(382, 16, 92, 46);
			if(logoStatus == 2){
				logoLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				logoLabel.addMouseListener(new CertificateTableMouseListener(this));
			}
			selectionPanel.add(logoLabel);
		}
		this.getContentPane().add(selectionPanel);
		// Switching to a null layout after the children are added leaves their setBounds positions
		// in force.
		selectionPanel.setLayout(null);
		/*
		 * Set selection mode of certificate list panel
		 */
		certificateTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		/*
		 * Add Listeners
		 */
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		viewButton.addActionListener(this);
		certificateTable.getSelectionModel().addListSelectionListener(this);
		certificateTable.addMouseListener(this);
		
		/*
		 * Settings
		 */
		if (certificateCount == 0) {
			viewButton.setEnabled(false);
			okButton.setEnabled(false);
		}
		/*
		 * Show window at center of the screen
		 */

		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension d = tk.getScreenSize();
		// Centres a 500 x 320 window on the screen, e.g. 1920 x 1080 gives top-left (710, 380).
		setBounds(d.width / 2 - 250, d.height / 2 - 160, 500, 320);
		setResizable(false);
		// The dialog is modal, so this call blocks until OK or Cancel hides it; the constructor
		// returns only after the choice is made, and isCancelled can be read right after
		// construction.
		setVisible(true);
	}
	
	/**
	 * Condenses the key-usage extension into a code: bits 0 (digitalSignature), 1 (nonRepudiation)
	 * and 2 (keyEncipherment) all set give 3, bits 0 and 1 give 1, bit 2 without both others gives
	 * 2, and any other pattern, a null certificate or a missing extension give 100. E.g. [true,
	 * false, true] gives 2.
	 */
	private int keyUsageCode(X509Certificate pCert) {
		if (pCert == null)
			return 100;
		boolean usage[] = pCert.getKeyUsage();
		int result = 0;
		if (usage == null || usage.length <= 0)
			return 100;
		if (usage != null && usage.length > 0) {
			result = 1;
			if (usage[0] && usage[1] && usage[2]) {
				result = 3;
			} else if (usage[0] && usage[1]) {
				result = 1;
			} else if (usage[2]) {
				result = 2;
			} else {
				result = 100;
			}

		} else {
			result = 100;
		}
		return result;
	}
	/**
	 * Branches on the event source; View keeps the dialog open, while OK and Cancel both hide and
	 * dispose it, which ends the blocking setVisible call in the constructor.
	 */
	public void actionPerformed(ActionEvent pEvent) {
		Object source = pEvent.getSource();
		CertificateEntry tempCertEntry = null;
		X509Certificate cert = null;
		if (source == viewButton) {
			selectedRow = certificateTable.getSelectedRow();
			// The stored selection keeps -1; only the viewed row falls back to the first one
			int row = selectedRow;
			if (row == -1)
				row = 0;
			// Rows at or beyond certificateCount are blank padding, so View does nothing for them.
			if (row >= 0 && row < certificateCount) {
				tempCertEntry = certificateMap.get(rowCertificateKeys.get(row));
				cert = tempCertEntry.getCertificate();
				if (cert == null) {
					JOptionPane.showMessageDialog(this, "Error Occured while fetching the certificate");
					Log.log(logger, "Null Certificate returned", LogLevel.ERROR);
				}

				byte[] encodedCertificate = null;
				try {
					// The DER encoding is handed to the details dialog; any exception from
					// encoding or from building that dialog shows the same message box and is
					// logged at ERROR.
					encodedCertificate = cert.getEncoded();
					CertificateDetailsDialog certificateDetails = new CertificateDetailsDialog(encodedCertificate);
					certificateDetails.setVisible(true);
				} catch (CertificateEncodingException e) {
					JOptionPane.showMessageDialog(this, "Error Occured while fetching the certificate");
					Log.log(logger, e.toString(), LogLevel.ERROR);
				} catch (CertificateException e) {
					JOptionPane.showMessageDialog(this, "Error Occured while fetching the certificate");
					Log.log(logger, e.toString(), LogLevel.ERROR);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(this, "Error Occured while fetching the certificate");
					Log.log(logger, e.toString(), LogLevel.ERROR);
				}
			}
		} else if (source == okButton) {
			selectedRow = certificateTable.getSelectedRow();
			// Unlike View, OK stores this fallback, so getSelectedRow reports 0 after OK with no
			// selection.
			if (selectedRow == -1)
				selectedRow = 0;
			CertDetails tempCertDtls = certificates.get(selectedRow);
			X500Principal issuerPrincipal = tempCertDtls.getIssuerPrincipal();
			String issuerName = issuerPrincipal.toString();
			// Signer fields are written from CertDetails first, then the certificate and its chain
			// come from the map entry; all of it happens before dispose, so the signer holds the
			// choice by the time the constructor returns.
			signer.setCertSubject(issuerName);
			signer.setCertSerial(tempCertDtls.getSerialNumber());
			signer.getCertParams().setAlias(tempCertDtls.getAlias());
			// Fetches the entry through the same row key that View uses.
			tempCertEntry = certificateMap.get(rowCertificateKeys.get(selectedRow));
			if (tempCertEntry == null) {
				JOptionPane.showMessageDialog(this, "Error Occured while fetching the certificate");
				Log.log(logger, "Null Certificate returned", LogLevel.ERROR);
			}
			cert = tempCertEntry.getCertificate();
			signer.setSelectedCertDetails (cert);
			signer.loadCertChain(cert, tempCertDtls.getAlias());
			setVisible(false);
			this.dispose();
		} else if (source == cancelButton) {
			setVisible(false);
			// Only Cancel sets the cancelled flag; OK leaves it false.
			setCancelled(true);
			this.dispose();
		}
	}

	public int getSelectedRow() {
		return selectedRow;
	}

	/**
	 * Enables View and OK only when the selected row holds a certificate; e.g. with 3
	 * certificates, selecting row 5 or clearing the selection (-1) disables both.
	 */
	public void valueChanged(ListSelectionEvent pEvent) {
		int row = certificateTable.getSelectedRow();
		if (row >= 0 && row < certificateCount) {
			viewButton.setEnabled(true);
			okButton.setEnabled(true);
		} else {
			viewButton.setEnabled(false);
			okButton.setEnabled(false);
		}
	}

	/**
	 * Reads the click count but acts on nothing; table clicks matter only through the selection
	 * listener.
	 */
	public void mouseClicked(MouseEvent pEvent) {
		pEvent.getClickCount();
	}

	/**
	 * These empty bodies exist only to satisfy the MouseListener interface.
	 */
	public void mousePressed(MouseEvent arg0) {
	}

	public void mouseReleased(MouseEvent arg0) {
	}
	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean pCancelled) {
		this.cancelled = pCancelled;
	}
	
	/**
	 * Opens a fixed web address in the system browser, through cmd's start command on Windows and
	 * xdg-open elsewhere; a launch failure is only printed to standard output.
	 */
	void openWebSite(MouseEvent pEvent) {
		try {
			String os = System.getProperty("os.name");
			if (os.startsWith("Windows"))
				Runtime.getRuntime().exec("cmd.exe /c start https://www.signing-ca.example");
			else
				Runtime.getRuntime().exec("xdg-open https://www.signing-ca.example");
		} catch (IOException ex) {
            System.out.println("Exception occurred at::"+ex.toString() );
        }
	}
}
