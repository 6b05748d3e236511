package com.tcs.jie.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;

import unnamed.Log;
import unnamed.LogFactory;
import unnamed.LogLevel;

/**
 * Holds the CA certificates and CRLs read from the certificates and CRL folders. loadFiles reads
 * every file of a folder that ends with the given extension (".cer" certificates, ".crl" CRLs),
 * in DER, PEM or bare Base64, and replaces the list of that kind; a file that cannot be read is
 * skipped. Both lists are null until loaded.
 */
public class CertificateRepository {
	private static Object logger = LogFactory.getLogger(CertificateRepository.class);
	private static ArrayList certificates = null;
	private static ArrayList crls = null;

	/**
	 * @return the loaded certificates (X509Certificate), or null when none were loaded yet
	 */
	public static ArrayList getCertificates() {
		return certificates;
	}

	/**
	 * @return the loaded CRLs (X509CRL), or null when none were loaded yet
	 */
	public static ArrayList getCrls() {
		return crls;
	}

	/**
	 * Loads every file of the folder whose name ends with ext: CRLs when ext is ".crl",
	 * certificates otherwise. A missing folder gives an empty list.
	 * @param folder the folder to read
	 * @param ext the file extension, ".cer" or ".crl"
	 */
	public static void loadFiles(String folder, String ext) {
		Log.log(logger, "In CertificateRepository.loadFiles() : " + folder, LogLevel.DEBUG);
		// ext is compared here in any case, but file names are matched case-sensitively below.
		boolean crl = ".crl".equalsIgnoreCase(ext);
		// A fresh list on each call: the earlier list of this kind is replaced, not merged.
		ArrayList list = new ArrayList();
		// listFiles gives null for a missing or unreadable folder, which leaves the list empty.
		File[] files = folder == null ? null : new File(folder).listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.isFile() || !file.getName().endsWith(ext))
					continue;
				try {
					byte[] bytes = Files.readAllBytes(file.toPath());
					// CertificateFactory reads DER and PEM directly; only when that fails is the
					// text Base64-decoded.
					try {
						list.add(parse(bytes, crl));
					} catch (Exception e) {
						// neither DER nor PEM: bare Base64
						list.add(parse(Base64.getMimeDecoder().decode(new String(bytes, "US-ASCII").trim()), crl));
					}
				} catch (Exception e) {
					// Logged at DEBUG only, so skipped files go unseen while logging is off.
					Log.log(logger, file.getName() + " skipped : " + e, LogLevel.DEBUG);
				}
			}
		}
		// Assigned once the list is complete, so readers keep the old list until then.
		if (crl)
			crls = list;
		else
			certificates = list;
	}

	private static Object parse(byte[] bytes, boolean crl) throws Exception {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		// From an X.509 factory these are X509CRL or X509Certificate objects.
		return crl ? cf.generateCRL(in) : cf.generateCertificate(in);
	}
}
