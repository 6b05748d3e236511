package unnamed;

/**
 * The outcome of one CertificateValidator.validate call: a validity, a chain and a revocation
 * status. Each is VALID (1) when the check passed or was not asked for; the other values are
 * the ones the signer and verifier turn into error codes.
 */
public class CertificateValidationResult {
	/** passed, or not checked */
	public static final int VALID = 1;
	/** validity: the certificate's signature does not verify with its issuer's key */
	public static final int INVALID_SIGNATURE = 2;
	/** validity: the certificate has expired */
	public static final int EXPIRED = 3;
	/** validity: the certificate is not yet valid */
	public static final int NOT_YET_VALID = 4;
	/** chain: a CA certificate has expired */
	public static final int CHAIN_EXPIRED = 2;
	/** chain: incomplete, an issuer is missing: a CA certificate's signature does not verify with the next one's key, or the last is not self-signed */
	public static final int CHAIN_BROKEN = 3;
	/** chain: a CA certificate is not yet valid */
	public static final int CHAIN_NOT_YET_VALID = 4;
	/** revocation: the certificate is revoked */
	public static final int REVOKED = 0;
	/** revocation: no CRL signed by an issuer of the chain */
	public static final int CRL_MISSING = 2;
	/** revocation: a CA certificate of the chain is revoked */
	public static final int CA_REVOKED = 5;
	/** revocation: the revocation level is neither 1 (issuer only) nor 2 (whole chain) */
	public static final int BAD_REVOCATION_LEVEL = -1;

	/**
	 * The three statuses share numbers: 2 is INVALID_SIGNATURE, CHAIN_EXPIRED or CRL_MISSING. Read
	 * each one with its own constants.
	 */
	private final int validityStatus;
	private final int chainStatus;
	private final int revocationStatus;

	/**
	 * Values are stored as given, with no check against the constants. REVOKED is 0, so a test for
	 * VALID treats it as a failure.
	 */
	public CertificateValidationResult(int validityStatus, int chainStatus, int revocationStatus) {
		this.validityStatus = validityStatus;
		this.chainStatus = chainStatus;
		this.revocationStatus = revocationStatus;
	}

	public int getValidityStatus() {
		return validityStatus;
	}

	public int getChainStatus() {
		return chainStatus;
	}

	public int getRevocationStatus() {
		return revocationStatus;
	}
}
