/*
 * Passes every action event unchanged to the owning SignerFrame's frameActionPerformed, keeping
 * the handling logic in the frame.
 */
package com.tcs.jie.signer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Frame Action class
 */
class FrameActionListener implements ActionListener {
	final SignerFrame owner;

	FrameActionListener(SignerFrame owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.frameActionPerformed(e);
	}
}
