package com.tcs.slot;

import sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import sun.security.pkcs11.wrapper.PKCS11;

/**
 * Finds the slot of a PKCS#11 library that holds a token, through the JDK's PKCS#11 wrapper.
 * Needs access to sun.security.pkcs11.wrapper (on Java 9 and later:
 * --add-exports jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED).
 */
public class Slot {

	/**
	 * Returns the ID of the first slot of the library that has a token present, or -1 when the
	 * library cannot be loaded or no slot holds a token.
	 * 
	 * @param library
	 *            path of the PKCS#11 library
	 * @return the slot ID, or -1
	 */
	public long findSlot(String library) {
		// A null or empty path returns -1 without loading anything.
		if (library == null || library.length() <= 0) {
			return -1;
		}
		try {
			CK_C_INITIALIZE_ARGS initArgs = new CK_C_INITIALIZE_ARGS();
			initArgs.flags = 0x00000002L; // CKF_OS_LOCKING_OK
			// Passing false means C_Initialize is not skipped; the flag above lets the library use
			// operating-system locking.
			PKCS11 p11 = PKCS11.getInstance(library, "C_GetFunctionList", initArgs, false);
			// Passing true lists only slots with a token present.
			long[] slots = p11.C_GetSlotList(true);
			if (slots != null && slots.length > 0) {
				return slots[0];
			}
		} catch (Exception e) {
			return -1;
		} catch (LinkageError e) {
			return -1;
		}
		return -1;
	}
}
