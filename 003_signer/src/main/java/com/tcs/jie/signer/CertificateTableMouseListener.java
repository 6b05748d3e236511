/*
 * Mouse listener that hands every click it receives to CertificateSelectionDialog.openWebSite,
 * without checking click count or button.
 */
package com.tcs.jie.signer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CertificateTableMouseListener extends MouseAdapter {
	final CertificateSelectionDialog dialog;
	
	CertificateTableMouseListener(CertificateSelectionDialog dialog) {
		this.dialog = dialog;
	}

	public void mouseClicked(MouseEvent e) {
		dialog.openWebSite(e);
	}
}
