package unnamed;

/**
 * The provider class that a product loads by name for one configured provider ("BC", "SUN").
 */
public class ProviderDetails {

	private final String className;

	/**
	 * Only the name is kept; nothing is loaded or checked here.
	 */
	public ProviderDetails(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}
}
