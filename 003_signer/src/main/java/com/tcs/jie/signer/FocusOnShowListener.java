/*
 * Moves keyboard focus to the password dialog's password field whenever a component it listens to
 * is shown.
 */
package com.tcs.jie.signer;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class FocusOnShowListener extends ComponentAdapter {
	final PasswordDialog pd;

	FocusOnShowListener(PasswordDialog passworddialog) {
		pd = passworddialog;
	}

	@Override
	public void componentShown(ComponentEvent componentevent) {
		pd.passwordField.requestFocus();
	}
}
