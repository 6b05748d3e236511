/*
 * Action listener that forwards each event to Pkcs12Dialog.handleOk, which disposes the dialog
 * only when file path and password are both non-blank.
 */
package com.tcs.jie.signer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {
	final Pkcs12Dialog dialog;
	
	OkActionListener(Pkcs12Dialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent arg0) {
		dialog.handleOk(arg0);
	}
}
