/*
 * Forwards every action to the window's popup menu handler, then hides and disposes the window
 * only when its close button fired.
 */
package com.tcs.jie.signer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Frame Button class
 */
class CloseButtonListener implements ActionListener {
	final SignerWindow owner;

	CloseButtonListener(SignerWindow owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.popupMenuItemActionPerformed(e);
		if (e.getSource() == owner.closeButton) {
			owner.setVisible(false);
			owner.dispose();
		}
	}
}
