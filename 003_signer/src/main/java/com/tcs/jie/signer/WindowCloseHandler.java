/*
 * Treats closing the password dialog's window as a cancel by marking the dialog cancelled and then
 * disposing it.
 */
package com.tcs.jie.signer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter {
	final PasswordDialog pd;

	WindowCloseHandler(PasswordDialog passworddialog) {
		pd = passworddialog;
	}

	@Override
	public void windowClosing(WindowEvent windowevent) {
		pd.setCancelled(true);
		pd.dispose();
	}
}
