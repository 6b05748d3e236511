/*
 * Passes only window-closing events to the owning SignerWindow; other window events fall to
 * WindowAdapter's empty defaults.
 */
package com.tcs.jie.signer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Owner Adapter class
 */
class OwnerWindowAdapter extends WindowAdapter {
	final SignerWindow owner;

	OwnerWindowAdapter(SignerWindow owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.ownerWindowClosing(e);
	}
}
