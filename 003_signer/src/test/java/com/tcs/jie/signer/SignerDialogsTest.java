/*
 * Drives JSign's modal dialogs, and the PasswordDialog and SlotDialog classes, under a real
 * display. Each blocking call runs in a FutureTask on its own thread through open. Meanwhile the
 * test thread polls the open windows with window until a dialog of the given title shows, and
 * walks it with find. It sets text through invokeAndWait, presses buttons through invokeLater,
 * then collects the outcome with result. Both waits give up after about 20 seconds, so a dialog
 * that never appears or a call that never returns fails the test instead of hanging it.
 */
package com.tcs.jie.signer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tcs.jie.license.LicenseCheck;

/**
 * The signer's dialogs, driven under a display: each JSign call runs on its own thread while the
 * test finds the modal dialog among the open windows, fills its fields and clicks its buttons.
 */
public class SignerDialogsTest {
	/**
	 * Titles of the certificate chooser and of the PKCS#12 file dialog.
	 */
	private static final String CHOOSER = "Select Signer Certificate", PFX = "Select your file to Set the Store";

	@BeforeClass
	public static void pki() throws Exception {
		TestPki.init();
	}

	/** Starts the call on another thread; it blocks there in its modal dialog. */
	private static <T> FutureTask<T> open(Callable<T> call) {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		return task;
	}

	private static <T> T result(FutureTask<T> task) throws Exception {
		// A timeout throws TimeoutException; an exception inside the call arrives wrapped in
		// ExecutionException.
		return task.get(20, TimeUnit.SECONDS);
	}

	/** Waits for the showing dialog with this title. */
	private static Dialog window(String title) throws Exception {
		// 400 polls of 50 ms, about 20 seconds, before giving up.
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
					return (Dialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + title);
	}

	private static <C extends Component> List<C> find(Container c, Class<C> type) {
		List<C> found = new ArrayList<C>();
		// Depth first into nested containers; the order found is the order the tests index into.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	private static void click(Container c, String text) {
		for (final JButton b : find(c, JButton.class))
			if (text.equals(b.getText())) {
				// invokeLater, not invokeAndWait: the click may show another modal dialog, which
				// keeps the event thread busy and would block the test thread until it closed.
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
		fail("no button " + text);
	}

	private static void type(JTextField field, String text) throws Exception {
		// Waits until the text is set, so a click queued right after sees it.
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	@Test
	public void selectSigningCertFromUIViewOkAndCancel() throws Exception {
		// Loads signer.p12 into JSign's static store; the new instance has no certificate chosen
		// yet, so the getter gives null.
		TestPki.pkcs12Signer();
		JSign js = new JSign();
		assertNull(js.getSelectedSignerCertificate());

		FutureTask<Boolean> choice = open(js::selectSigningCertFromUI);
		click(window(CHOOSER), "Cancel");
		assertFalse(result(choice));
		assertEquals(135, js.getErrorCode());

		choice = open(js::selectSigningCertFromUI);
		Dialog chooser = window(CHOOSER);
		JTable table = find(chooser, JTable.class).get(0);
		// Columns are subject CN, issuer CN and hex serial; signer.p12 holds one key entry, so the
		// second row is empty.
		assertEquals("Signer", table.getValueAt(0, 0));
		assertEquals("Test CA", table.getValueAt(0, 1));
		assertEquals(TestPki.hex(TestPki.signer), table.getValueAt(0, 2));
		assertNull(table.getValueAt(1, 0));

		click(chooser, "View Certificate");
		Dialog details = window("Certificate Details");
		JTable fields = find(details, JTable.class).get(0);
		// In the details table, row 1 holds the serial and row 6 the subject.
		assertEquals(TestPki.hex(TestPki.signer), fields.getValueAt(1, 1));
		assertEquals(TestPki.signer.getSubjectX500Principal().toString(), fields.getValueAt(6, 1));
		click(details, "OK");
		// The chooser's OK is pressed only once the details dialog is gone.
		while (details.isShowing())
			Thread.sleep(50);
		click(chooser, "OK");
		assertTrue(js.getErrorMessage(), result(choice));

		// Choosing the row selected the signer for this instance, so sign works without
		// setSigningCertFromStore.
		assertArrayEquals(TestPki.signer.getEncoded(), Base64.decode(js.getSelectedSignerCertificate()));
		js.updateData("data".getBytes());
		CMSSignedData cms = new CMSSignedData(Base64.decode(js.sign()));
		SignerInformation si = (SignerInformation) cms.getSignerInfos().getSigners().iterator().next();
		assertEquals(TestPki.signer.getSerialNumber(), si.getSID().getSerialNumber());
		assertTrue(si.verify(TestPki.signer, "BC"));
	}

	/**
	 * A JKS store of two certificates: the second row is chosen, then the key password is asked.
	 * Licence status "LO" shows the logo.
	 */
	@Test
	public void selectSigningCertificateFromUIReturnsChosenInBase64() throws Exception {
		JSign.setStoreInputStream(TestPki.jks.getPath());
		JSign.setStorePassword(TestPki.JKS_STORE_PASSWORD);
		assertTrue(JSign.setStoreType("JKS"));
		JSign js = new JSign();

		// The test expects LO to be in effect while the chooser is built, so it is set only until
		// the dialog shows and put back to LN; the logo is a label whose icon is 92 pixels wide.
		Field status = LicenseCheck.class.getDeclaredField("licenseStatus");
		status.setAccessible(true);
		status.set(null, "LO");
		FutureTask<String> choice = open(js::selectSigningCertificateFromUI);
		Dialog chooser = window(CHOOSER);
		status.set(null, "LN");
		assertTrue(find(chooser, JLabel.class).stream().anyMatch(l -> l.getIcon() != null && l.getIcon().getIconWidth() == 92));
		JTable table = find(chooser, JTable.class).get(0);
		// Row order follows the JKS store, so the expected certificate is taken from the name in
		// row 1.
		X509Certificate chosen = "Signer".equals(table.getValueAt(1, 0)) ? TestPki.signer : TestPki.revoked;
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
		click(chooser, "OK");
		// Only the store password was set, so the key password is asked; what is typed becomes
		// JSign's static password.
		Dialog prompt = window("Prompt");
		type(find(prompt, JTextField.class).get(0), TestPki.JKS_KEY_PASSWORD);
		click(prompt, "OK");
		assertArrayEquals(chosen.getEncoded(), Base64.decode(result(choice)));
		assertEquals(TestPki.JKS_KEY_PASSWORD, JSign.getPassword());
	}

	/** The file is picked with Browse; a wrong password is refused and the dialog opens again with the path. */
	@Test
	public void setPKCS12UILoadsThePickedFile() throws Exception {
		JSign js = new JSign();
		// Before any store is set, both getters give null, with 122 and 242.
		assertNull(js.getPFXFilePath());
		assertEquals(122, js.getErrorCode());
		assertNull(js.getPFXPassword());
		assertEquals(242, js.getErrorCode());

		FutureTask<Boolean> set = open(js::setPKCS12UI);
		Dialog pfx = window(PFX);
		click(pfx, "Browse");
		JFileChooser fc = find(window("Open"), JFileChooser.class).get(0);
		assertTrue(fc.getChoosableFileFilters()[1].accept(TestPki.p12));
		// Selecting and approving run on the event thread; the test then polls for up to 5 seconds
		// until the path shows in the first field.
		SwingUtilities.invokeLater(() -> {
			fc.setSelectedFile(TestPki.p12);
			fc.approveSelection();
		});
		JTextField file = find(pfx, JTextField.class).get(0);
		for (int i = 0; i < 100 && !TestPki.p12.getPath().equals(file.getText()); i++)
			Thread.sleep(50);
		// A wrong password brings up the Unable to set Certificate message; after its OK the file
		// dialog opens again with the path kept.
		type(find(pfx, JTextField.class).get(1), "wrong");
		click(pfx, "OK");
		click(window("Unable to set Certificate"), "OK");

		pfx = window(PFX);
		assertEquals(TestPki.p12.getPath(), find(pfx, JTextField.class).get(0).getText());
		type(find(pfx, JTextField.class).get(1), TestPki.PASSWORD);
		click(pfx, "OK");
		assertTrue(js.getErrorMessage(), result(set));
		assertEquals(TestPki.p12.getPath(), js.getPFXFilePath());
		assertEquals(0, js.getErrorCode());
		// Success sets the static store type to PKCS12 and loads the file's one signer
		// certificate.
		assertEquals("PKCS12", JSign.getStoreType());
		assertEquals(1, JSign.signerCerts.size());
	}

	/** Closing the PIN prompt from its window frame while handle() waits is reported as a cancel. */
	@Test
	public void passwordPromptClosedFromFrameIsCancelled() throws Exception {
		// A PIN prompt used on its own; handle blocks its thread until the prompt closes.
		PasswordDialog prompt = new PasswordDialog("PKCS11");
		PasswordCallback pin = new PasswordCallback("PIN", false);
		FutureTask<Void> handled = open(() -> {
			prompt.handle(new Callback[] { pin });
			return null;
		});
		Dialog d = window("Prompt");
		// Closing from the frame, not a button: handle must throw IOException, which FutureTask
		// wraps in ExecutionException, and must leave the callback without a password.
		SwingUtilities.invokeLater(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		try {
			result(handled);
			fail("handle returned after the prompt was closed");
		} catch (ExecutionException e) {
			assertTrue(e.getCause().toString(), e.getCause() instanceof IOException);
		}
		assertTrue(prompt.isCancelled());
		assertNull(pin.getPassword());
	}

	@Test
	public void slotDialogReturnsWhatWasTypedOrCancel() throws Exception {
		SlotDialog mozilla = new SlotDialog(null, "Mozilla");
		FutureTask<Void> shown = open(() -> {
			mozilla.setVisible(true);
			return null;
		});
		Dialog d = window("Select the Mozilla slot");
		List<JTextField> fields = find(d, JTextField.class);
		// The four fields in order are token name, slot number, library path and NSS arguments;
		// the slot text is read back as an int.
		String[] typed = { "NSS", "2", "/usr/lib/libsoftokn3.so", "configdir='/tmp/nss'" };
		for (int i = 0; i < typed.length; i++)
			type(fields.get(i), typed[i]);
		click(d, "OK");
		result(shown);
		assertFalse(mozilla.isCancelled());
		assertEquals("NSS", mozilla.getTokenName());
		assertEquals(2, mozilla.getSlotNumber());
		assertEquals("/usr/lib/libsoftokn3.so", mozilla.getLibraryPath());
		assertEquals("configdir='/tmp/nss'", mozilla.getNssArgs());

		SlotDialog pkcs11 = new SlotDialog(null, "PKCS11");
		shown = open(() -> {
			pkcs11.setVisible(true);
			return null;
		});
		d = window("Select the PKCS11 slot");
		// The PKCS11 variant shows three fields, and Cancel marks the dialog cancelled.
		assertEquals(3, find(d, JTextField.class).size());
		click(d, "Cancel");
		result(shown);
		assertTrue(pkcs11.isCancelled());
	}
}
