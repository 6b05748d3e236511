/*
 * Passes every action event unchanged to the owning SignerFrame's frameButtonActionPerformed,
 * keeping the handling logic in the frame.
 */
package com.tcs.jie.signer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Frame Button class
 */
class FrameButtonListener implements ActionListener {
	final SignerFrame owner;

	FrameButtonListener(SignerFrame owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.frameButtonActionPerformed(e);
	}
}
