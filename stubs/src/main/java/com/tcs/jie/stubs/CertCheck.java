package com.tcs.jie.stubs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

import com.tcs.jie.stubs.JSignNatives.Code;

/**
 * Stands in for the certificate validation of the native modules of jsign.JSign and
 * jverify.JVerify: the signer's certificate before signing (validateCertBeforeSigning) and the
 * certificate a raw signature or countersignature is verified with (verifyCertificate,
 * verifyCounterCertificate). It checks the dates, the key usage and, by revCheckLevel, the
 * certificate (2) or each certificate of its chain below the root (3) against its issuer's CRL.
 * The CRL comes from the certificate's CRL distribution point when revCheckMode is 1 (online), else
 * from the issuer's *.crl file in the folder named by the system property jie.crl.folder, which
 * stands in for the operating system's CRL store. Codes are those of com.tcs.jie.common.ErrorMessages.
 */
public final class CertCheck {

	public static final String CRL_FOLDER_PROPERTY = "jie.crl.folder";

	private CertCheck() {
	}

	/** Checks cert; its chain is built from given (a PKCS#12 entry's chain, or null) and the store's certificates. */
	public static void check(X509Certificate cert, List given, long revCheckLevel, long revCheckMode) throws Exception {
		try {
			cert.checkValidity();
		} catch (CertificateExpiredException e) {
			throw new Code(1421);
		} catch (CertificateNotYetValidException e) {
			throw new Code(1422);
		}
		boolean[] usage = cert.getKeyUsage();
		if (usage != null && !usage[0]) {
			throw new Code(301);
		}
		if (revCheckLevel < 2) {
			return;
		}
		List chain = chain(cert, given);
		for (int i = 0; i + 1 < chain.size() && (i == 0 || revCheckLevel == 3); i++) {
			X509Certificate c = (X509Certificate) chain.get(i);
			X509CRL crl = crl(c, (X509Certificate) chain.get(i + 1), revCheckMode == 1);
			Date now = new Date();
			if (crl.getNextUpdate() != null && now.after(crl.getNextUpdate())) {
				throw new Code(1504);
			}
			if (now.before(crl.getThisUpdate())) {
				throw new Code(1505);
			}
			if (crl.isRevoked(c)) {
				throw new Code(1433);
			}
		}
	}

	/** cert and its issuers up to a self-signed root, taken from given and the store; 1431 when one is missing. */
	private static List chain(X509Certificate cert, List given) throws Code {
		List pool = new ArrayList();
		if (given != null) {
			pool.addAll(given);
		}
		try {
			KeyStore ks = CertStore.load();
			for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
				String alias = (String) e.nextElement();
				Certificate[] certs = ks.getCertificateChain(alias);
				pool.addAll(Arrays.asList(certs != null ? certs : new Certificate[] { ks.getCertificate(alias) }));
			}
		} catch (Exception e) {
			// no store: the given certificates only
		}
		List chain = new ArrayList();
		chain.add(cert);
		for (X509Certificate c = cert; !c.getIssuerX500Principal().equals(c.getSubjectX500Principal());) {
			c = issuer(c, pool);
			if (c == null || chain.size() > pool.size()) {
				throw new Code(1431);
			}
			chain.add(c);
		}
		return chain;
	}

	private static X509Certificate issuer(X509Certificate cert, List pool) {
		for (Object o : pool) {
			X509Certificate c = (X509Certificate) o;
			try {
				if (c.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
					cert.verify(c.getPublicKey());
					return c;
				}
			} catch (Exception e) {
				// not the issuer's key
			}
		}
		return null;
	}

	/**
	 * The newest CRL of issuer that covers cert: from its distribution points when online (1501 when
	 * it has none, 1502 when none can be read), else from the CRL folder (1503 when it holds none).
	 */
	private static X509CRL crl(X509Certificate cert, X509Certificate issuer, boolean online) throws Exception {
		List urls = new ArrayList();
		if (online) {
			byte[] ext = cert.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
			DistributionPoint[] dps = ext == null ? new DistributionPoint[0]
					: CRLDistPoint.getInstance(X509ExtensionUtil.fromExtensionValue(ext)).getDistributionPoints();
			for (int i = 0; i < dps.length; i++) {
				DistributionPointName name = dps[i].getDistributionPoint();
				GeneralName[] names = name == null || name.getType() != DistributionPointName.FULL_NAME ? new GeneralName[0]
						: GeneralNames.getInstance(name.getName()).getNames();
				for (int j = 0; j < names.length; j++) {
					if (names[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
						urls.add(DERIA5String.getInstance(names[j].getName()).getString());
					}
				}
			}
			if (urls.isEmpty()) {
				throw new Code(1501);
			}
		} else {
			String folder = System.getProperty(CRL_FOLDER_PROPERTY);
			File[] files = folder == null ? null : new File(folder).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].getName().toLowerCase().endsWith(".crl")) {
					urls.add(files[i].toURI().toString());
				}
			}
		}
		X509CRL best = null;
		for (Object url : urls) {
			try (InputStream in = new URL((String) url).openStream()) {
				X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
				crl.verify(issuer.getPublicKey());
				if (crl.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())
						&& (best == null || crl.getThisUpdate().after(best.getThisUpdate()))) {
					best = crl;
				}
			} catch (Exception e) {
				// cannot be fetched or read, or not the issuer's
			}
		}
		if (best == null) {
			throw new Code(online ? 1502 : 1503);
		}
		return best;
	}
}
