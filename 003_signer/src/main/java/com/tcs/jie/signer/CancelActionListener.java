/*
 * Action listener that forwards each event to Pkcs12Dialog.handleCancel, which blanks the
 * password, marks the dialog cancelled and disposes it.
 */
package com.tcs.jie.signer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {
	final Pkcs12Dialog dialog;
	
	CancelActionListener(Pkcs12Dialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent arg0) {
		dialog.handleCancel(arg0);
	}
}
