package com.tcs.jie.signer;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.tcs.jie.utils.ExtensionFileFilter;

import unnamed.Log;
import unnamed.LogFactory;
import unnamed.LogLevel;

/**
 * This class get the path to the keystore file from the user in the case where the file is not already available
 *
 */
public class Pkcs12Dialog extends javax.swing.JDialog {
	
	private static final long serialVersionUID = 1L;
	private static Object logger=LogFactory.getLogger(Pkcs12Dialog.class);
	
	
	private JTextField fileField;
	private JPasswordField passwordField;
	private JButton cancelButton;
	private JButton okButton;
	private JButton browseButton;
	private JLabel passwordLabel;
	private JLabel fileLabel;
	
	
	private String filePath;
	private String password;
	private boolean cancelled;
       
	/**
	 * constructor
	 */
	public Pkcs12Dialog(JFrame frame) {
		// Modal, so the caller's setVisible(true) blocks until the dialog is disposed and the
		// getters can then be read.
		super(frame, "Select your file to Set the Store", true);		
		initGui();
		centerDialog();
	}
	
	
	/**
	 * this method displays the dialog at the center of the screen 
	 */
	public void centerDialog(){
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		// Clamp to the screen so an oversized dialog is placed at 0 rather than a negative offset.
		if (frameSize.height > screenSize.height) {
		    frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		// E.g. screen 1280x800 with dialog 528x176 gives location (376, 312).
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}
	
	/**
	 * Initializes the GUI 
	 */
	public void initGui() {
		 try {
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		 	{
		 		// Null layout, so every component relies on the absolute bounds set below and the
		 		// dialog must stay non-resizable.
		 		getContentPane().setLayout(null);
		 		this.setLocation(250, 250);
		 		this.setFocusable(true);
		 		this.setResizable(false);
		 		this.setAlwaysOnTop(true);
		 		this.addWindowListener(new DialogWindowListener(this));
		 		{
		 			fileField = new JTextField();
		 			getContentPane().add(fileField);
		 			fileField.setBounds(114, 26, 299, 21);
		 			// Prefills the last PKCS12 path used, so an OK press can reuse it without
		 			// browsing.
		 			fileField.setText(JSign.lastPfxPath);
		 		}
		 		{
		 			fileLabel = new JLabel();
		 			getContentPane().add(fileLabel);
		 			fileLabel.setText("Select File:");
		 			fileLabel.setBounds(39, 26, 63, 18);
		 			fileLabel.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,12));
		 		}
		 		{
		 			passwordLabel = new JLabel();
		 			getContentPane().add(passwordLabel);
		 			passwordLabel.setText("Password:");
		 			passwordLabel.setBounds(40, 68, 56, 20);
		 			passwordLabel.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,12));
		 		}
		 		{
		 			passwordField = new JPasswordField();
		 			getContentPane().add(passwordField);
		 			passwordField.setBounds(114, 68, 299, 21);
		 			passwordField.setToolTipText("Enter password for PKCS12");
		 		}
		 		{
		 			browseButton = new JButton();
		 			getContentPane().add(browseButton);
		 			browseButton.setText("Browse");
		 			browseButton.setBounds(430, 24, 85, 23);
		 			browseButton.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
		 			browseButton.setToolTipText("click to select your pkcs12 file");
		 			browseButton.addActionListener(new BrowseActionListener(this));
		 		}
		 		{
		 			okButton = new JButton();
		 			getContentPane().add(okButton);
		 			okButton.setText("OK");
		 			okButton.setBounds(154, 102, 75, 25);
		 			okButton.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
		 			okButton.setToolTipText("click ok to load the keystore");
		 			// Enter anywhere in the dialog triggers OK.
		 			this.getRootPane().setDefaultButton(okButton);
		 			this.getRootPane().getContentPane();
		 			okButton.addActionListener(new OkActionListener(this));
		 		}
		 		{
		 			cancelButton = new JButton();
		 			getContentPane().add(cancelButton);
		 			cancelButton.setText("Cancel");
		 			cancelButton.setBounds(273, 102, 76, 25);
		 			cancelButton.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
		 			cancelButton.setToolTipText("click cancel to abort");
		 			cancelButton.addActionListener(new CancelActionListener (this));
		 		}
		 	}
		 	// Size is set after the components are added; centerDialog reads this size, so the
		 	// constructor must call initGui first.
		 	this.setSize(528, 176);
		 } 
		 catch (Exception e) {
		 	Log.log(logger,"Exception occurred in initGUI in PKCS12Dialog"+e.toString(),LogLevel.ERROR);
		 	return;
		 }
		 // OK is never disabled in the code shown, so this only re-enables it; handleOk still
		 // checks for empty input.
		 if(fileField.getText().trim().length()>0){
		 	okButton.setEnabled(true);
		 }
	  }
	
	
	/**
	 * this method checks whether the path to the keystore file and the password
	 * were entered and stores them
	 * @param evt
	 */
	void handleOk(ActionEvent evt){
		// Both checks always run, so a user missing both fields sees two warnings; the dialog
		// closes only when both pass.
		boolean input=false;
		boolean pass=false;
		if(fileField.getText()!=null && fileField.getText().trim().length()>0){
			input=true;
			// Stores the untrimmed text; only the emptiness test uses trim.
			setFilePath(fileField.getText());
		}else{
			JOptionPane.showMessageDialog(this,"input file cannot be null",
		                    "WARNING",JOptionPane.WARNING_MESSAGE);
		}
		if(passwordField.getPassword()!=null && (new String(passwordField.getPassword())).trim().length()>0){
			pass=true;
			// A password of only spaces is rejected, but any other password is kept with its
			// surrounding spaces.
			setPassword(new String(passwordField.getPassword()));
		}else{
			JOptionPane.showMessageDialog(this,"password cannot be blank",
		                    "WARNING",JOptionPane.WARNING_MESSAGE);
		}
		if(pass && input)
			this.dispose();
	}

	/**
	 * this is invoked when canel button is pressed
	 * 
	 * @param evt
	 */
	void handleCancel(ActionEvent evt){
		// Cancel clears the password and sets the cancelled flag; the file path keeps any earlier
		// value.
		this.setPassword("");
		this.setCancelled(true);		
		this.dispose();		
	}

	/**
	 * this method open a file dialog to get the input file of keystore from the user
	 * @param evt
	 */
	final void handleBrowse(ActionEvent evt){
		// create a file chooser
		final JFileChooser fc = new JFileChooser();		
		// in response to a button click:
		if(JSign.lastPfxPath!=null){
			// The last path may name a file; the chooser is given it as the starting directory.
			fc.setCurrentDirectory(new File(JSign.lastPfxPath));
		}
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);		
		// add custom file filters
		fc.addChoosableFileFilter(new ExtensionFileFilter("pfx","p12"));				
		// show it
		int mychoice = fc.showOpenDialog(Pkcs12Dialog.this);		
		// process the results
		if (mychoice == JFileChooser.APPROVE_OPTION) {
			File choice = fc.getSelectedFile();
			// Only fills the text field; the path is stored only when OK is pressed.
			fileField.setText(choice.getAbsolutePath());
		}		
	}
	
	/**
	 * @param filePath The filePath to set.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	
	/**
	 * @return Returns the filePath.
	 */
	public String getFilePath() {
		return filePath;
	}

	
	/**
	 * @param password The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	
	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}


	
	/**
	 * @return Returns the cancelled.
	 */
	public boolean isCancelled() {
		return cancelled;
	}


	
	/**
	 * @param cancelled The cancelled to set.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	
	/**
	 * Closing the window counts as a cancel, but unlike handleCancel it leaves the password as it
	 * was.
	 */
	void handleWindowClosing(WindowEvent evt){
		this.setCancelled(true);
		dispose();
	}
}
