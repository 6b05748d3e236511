package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Opens the HTTP connection from which a CRL is fetched, directly or through the proxy that
 * JVerify passes.
 */
public class HttpConnector {
	private String url;
	private String proxyHost;
	private String proxyPort;

	public HttpConnector(String url) {
		this.url = url;
	}

	/**
	 * Sets the proxy; a null or empty host means no proxy.
	 */
	public void setProxy(String proxyHost, String proxyPort) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}

	/**
	 * Opens the connection to the URL.
	 */
	public HttpURLConnection openConnection() throws IOException {
		// With no host the port is ignored and the connection is direct.
		if (proxyHost == null || proxyHost.length() <= 0) {
			return (HttpURLConnection) new URL(url).openConnection();
		}
		// An empty port means 80; a non-numeric port throws NumberFormatException.
		int port = (proxyPort == null || proxyPort.length() <= 0) ? 80 : Integer.parseInt(proxyPort);
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, port));
		return (HttpURLConnection) new URL(url).openConnection(proxy);
	}
}
