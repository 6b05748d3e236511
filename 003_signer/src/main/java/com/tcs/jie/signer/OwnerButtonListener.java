/*
 * Passes every action event unchanged to the owning SignerWindow's ownerButtonActionPerformed,
 * keeping the handling logic in the window.
 */
package com.tcs.jie.signer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Owner Button class
 */
class OwnerButtonListener implements ActionListener {
	final SignerWindow owner;

	OwnerButtonListener(SignerWindow owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.ownerButtonActionPerformed(e);
	}
}
