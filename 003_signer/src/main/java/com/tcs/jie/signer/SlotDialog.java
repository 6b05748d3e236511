package com.tcs.jie.signer;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Modal dialog that asks for the PKCS#11 token name, slot number and library path (and for the
 * Mozilla store the NSS arguments) before the token is configured.
 */
class SlotDialog extends JDialog {
	private static final long	serialVersionUID	= 1L;

	private String				tokenName;

	private long				slotNumber			= -1;

	private String				libraryPath;

	private String				nssArgs;

	private boolean				cancelled;

	SlotDialog(JFrame pFrame, String keystoreKind) {
		super(pFrame, keystoreKind, true);
	}

	boolean isCancelled() {
		return cancelled;
	}

	String getTokenName() {
		return tokenName;
	}

	long getSlotNumber() {
		return slotNumber;
	}

	String getLibraryPath() {
		return libraryPath;
	}

	String getNssArgs() {
		return nssArgs;
	}
}
