/*
 * Window listener that routes a close request to Pkcs12Dialog.handleWindowClosing, which marks the
 * dialog cancelled and disposes it.
 */
package com.tcs.jie.signer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter {
	final Pkcs12Dialog dialog;
	
	DialogWindowListener(Pkcs12Dialog dialog) {
		this.dialog = dialog;
	}

	public void windowClosing(WindowEvent arg0) {
		dialog.handleWindowClosing(arg0);
	}
}
