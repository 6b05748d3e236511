/*
 * Passes only window-closing events to the owning SignerFrame; other window events fall to
 * WindowAdapter's empty defaults.
 */
package com.tcs.jie.signer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Frame Adapter class
 */
class FrameWindowAdapter extends WindowAdapter {
	final SignerFrame owner;

	FrameWindowAdapter(SignerFrame owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.frameWindowClosing(e);
	}
}
