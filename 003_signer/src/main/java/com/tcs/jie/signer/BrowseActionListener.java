/*
 * Action listener that passes every button event straight to the owning Pkcs12Dialog's
 * handleBrowse method.
 */
package com.tcs.jie.signer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseActionListener implements ActionListener {
	final Pkcs12Dialog dialog;
	
	BrowseActionListener(Pkcs12Dialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		dialog.handleBrowse(e);
	}
}
