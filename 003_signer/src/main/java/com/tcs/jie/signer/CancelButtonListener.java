/*
 * Forwards every action to the window's button2 handler, then hides and disposes the window only
 * when the event came from its cancel button.
 */
package com.tcs.jie.signer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Frame Button class
 */
class CancelButtonListener implements ActionListener {
	final SignerWindow owner;

	CancelButtonListener(SignerWindow owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.button2ActionPerformed(e);
		if (e.getSource() == owner.cancelButton) {
			owner.setVisible(false);
			owner.dispose();
		}
	}
}
