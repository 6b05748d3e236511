/*
 * Passes every action event unchanged to the owning SignerWindow's button1ActionPerformed, keeping
 * the handling logic in the window.
 */
package com.tcs.jie.signer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Frame Button class
 */
class ViewButtonListener implements ActionListener {
	final SignerWindow owner;

	ViewButtonListener(SignerWindow owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.button1ActionPerformed(e);
	}
}
