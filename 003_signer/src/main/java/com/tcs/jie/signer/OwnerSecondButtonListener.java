/*
 * Passes every action event unchanged to the owning SignerWindow's
 * ownerSecondButtonActionPerformed, keeping the handling logic in the window itself.
 */
package com.tcs.jie.signer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Owner Button class
 */
class OwnerSecondButtonListener implements ActionListener {
	final SignerWindow owner;

	OwnerSecondButtonListener(SignerWindow owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.ownerSecondButtonActionPerformed(e);
	}
}
