/*
 * Stand-in for com.safenetinc.luna.provider.LunaProvider, the JCE provider of a SafeNet Luna HSM
 * (a device this build cannot have). Its "Luna" KeyStore serves the keys of the PKCS#12 file
 * named by the system property "luna.pkcs12", opened with the password given to load(); the
 * "slot:<n>" stream given to load() is read and ignored. Signature requests are passed on to the
 * other installed providers.
 */
package com.safenetinc.luna.provider;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureSpi;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * A java.security.Provider named "LunaProvider" with a "Luna" KeyStore backed by a PKCS#12 file.
 */
public class LunaProvider extends Provider {
	private static final long serialVersionUID = 1L;

	public LunaProvider() {
		super("LunaProvider", 1.0, "Stand-in for the Luna HSM provider (PKCS#12 file)");
		put("KeyStore.Luna", LunaKeyStore.class.getName());
	}

	/** Signature algorithms come from the other installed providers. */
	@Override
	public synchronized Service getService(String type, String algorithm) {
		Service s = super.getService(type, algorithm);
		if (s == null && "Signature".equals(type)) {
			s = new Service(this, type, algorithm, LunaProvider.class.getName(), null, null) {
				@Override
				public Object newInstance(Object param) throws java.security.NoSuchAlgorithmException {
					return new PassSignature(Signature.getInstance(getAlgorithm()));
				}
			};
		}
		return s;
	}

	/** The "Luna" KeyStore: a PKCS#12 file named by the system property luna.pkcs12. */
	public static class LunaKeyStore extends KeyStoreSpi {
		private KeyStore store;

		public void engineLoad(InputStream slot, char[] password) throws java.io.IOException {
			try {
				if (slot != null)
					slot.readAllBytes();
				store = KeyStore.getInstance("PKCS12");
				String file = System.getProperty("luna.pkcs12");
				if (file == null) {
					store.load(null, null);
					return;
				}
				try (InputStream in = new FileInputStream(file)) {
					store.load(in, password);
				}
			} catch (java.io.IOException e) {
				throw e;
			} catch (Exception e) {
				throw new java.io.IOException(e);
			}
		}

		public Key engineGetKey(String alias, char[] password) throws java.security.NoSuchAlgorithmException,
				java.security.UnrecoverableKeyException {
			try {
				return store.getKey(alias, password);
			} catch (java.security.KeyStoreException e) {
				throw new java.security.UnrecoverableKeyException(e.toString());
			}
		}

		public Certificate[] engineGetCertificateChain(String alias) {
			return call(() -> store.getCertificateChain(alias));
		}

		public Certificate engineGetCertificate(String alias) {
			return call(() -> store.getCertificate(alias));
		}

		public Date engineGetCreationDate(String alias) {
			return call(() -> store.getCreationDate(alias));
		}

		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
				throws java.security.KeyStoreException {
			store.setKeyEntry(alias, key, password, chain);
		}

		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
				throws java.security.KeyStoreException {
			store.setKeyEntry(alias, key, chain);
		}

		public void engineSetCertificateEntry(String alias, Certificate cert) throws java.security.KeyStoreException {
			store.setCertificateEntry(alias, cert);
		}

		public void engineDeleteEntry(String alias) throws java.security.KeyStoreException {
			store.deleteEntry(alias);
		}

		public Enumeration<String> engineAliases() {
			return call(() -> store.aliases());
		}

		public boolean engineContainsAlias(String alias) {
			return call(() -> store.containsAlias(alias));
		}

		public int engineSize() {
			return call(() -> store.size());
		}

		public boolean engineIsKeyEntry(String alias) {
			return call(() -> store.isKeyEntry(alias));
		}

		public boolean engineIsCertificateEntry(String alias) {
			return call(() -> store.isCertificateEntry(alias));
		}

		public String engineGetCertificateAlias(Certificate cert) {
			return call(() -> store.getCertificateAlias(cert));
		}

		public void engineStore(OutputStream out, char[] password) {
			throw new UnsupportedOperationException("the HSM stand-in is read-only");
		}

		private interface StoreCall<T> {
			T run() throws java.security.KeyStoreException;
		}

		private static <T> T call(StoreCall<T> c) {
			try {
				return c.run();
			} catch (java.security.KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A Signature of another provider, offered under this provider. */
	static class PassSignature extends SignatureSpi {
		private final Signature sig;

		PassSignature(Signature sig) {
			this.sig = sig;
		}

		protected void engineInitVerify(PublicKey key) throws java.security.InvalidKeyException {
			sig.initVerify(key);
		}

		protected void engineInitSign(PrivateKey key) throws java.security.InvalidKeyException {
			sig.initSign(key);
		}

		protected void engineUpdate(byte b) throws java.security.SignatureException {
			sig.update(b);
		}

		protected void engineUpdate(byte[] b, int off, int len) throws java.security.SignatureException {
			sig.update(b, off, len);
		}

		protected byte[] engineSign() throws java.security.SignatureException {
			return sig.sign();
		}

		protected boolean engineVerify(byte[] sigBytes) throws java.security.SignatureException {
			return sig.verify(sigBytes);
		}

		@Deprecated
		protected void engineSetParameter(String param, Object value) {
			throw new UnsupportedOperationException();
		}

		@Deprecated
		protected Object engineGetParameter(String param) {
			throw new UnsupportedOperationException();
		}
	}
}
