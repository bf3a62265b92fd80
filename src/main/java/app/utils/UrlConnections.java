package app.utils;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;

import t3.common.proxy.ProxyMode;
import t3.common.proxy.ProxySettings;
import t3.utils.security.EditorSupportBase;
import t3.utils.settings.network.NetworkSettings;

/**
 * Opens connections to online services through the proxy chosen in the network settings.
 */
public final class UrlConnections {

	private UrlConnections() {
	}

	/**
	 * A connection through the configured proxy: with custom proxy settings their mode decides (no proxy, or the
	 * system's choice for the address), otherwise the proxy entered in the preferences, if any. A proxy user of the
	 * custom settings is sent as basic authentication.
	 */
	public static URLConnection openConnection(String address) throws IOException {
		URL url = new URL(address);
		NetworkSettings settings = NetworkSettings.getInstance();
		ProxySettings proxySettings = settings.getProxySettings();
		Proxy proxy;
		if (settings.useProxySettings()) {
			// With custom settings only the SYSTEM mode can pick a proxy; every other mode
			// connects directly.
			proxy = proxySettings.getMode() == ProxyMode.SYSTEM ? systemProxy(address) : Proxy.NO_PROXY;
		} else {
			// Preferences without a proxy give a direct connection.
			proxy = settings.getProxy() == null ? Proxy.NO_PROXY : settings.getProxy();
		}
		URLConnection connection = url.openConnection(proxy);
		// The custom settings' user is sent even when the proxy comes from the preferences.
		// Nothing is sent on direct connections or when the user name is blank. E.g. user "u" and
		// password "p" give "Basic dTpw".
		if (proxy.type() != Proxy.Type.DIRECT && !StringUtils.isBlank(proxySettings.getBasicAuthUsername())) {
			String credentials = proxySettings.getBasicAuthUsername() + ":" + proxySettings.getBasicAuthPassword().decrypt();
			connection.setRequestProperty("Proxy-Authorization",
					"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		return connection;
	}

	/**
	 * Like {@link #openConnection(String)}; an https connection uses the default TLS context of the JVM.
	 *
	 * @throws EditorSupportBase if no TLS context is available
	 */
	public static URLConnection openSecureConnection(String address) throws IOException, EditorSupportBase {
		URLConnection connection = openConnection(address);
		// Plain http connections are returned as openConnection made them.
		if (connection instanceof HttpsURLConnection) {
			try {
				((HttpsURLConnection) connection).setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
			} catch (GeneralSecurityException e) {
				// The message carries the address and the cause is kept.
				throw new EditorSupportBase("No TLS context for " + address, e);
			}
		}
		return connection;
	}

	private static Proxy systemProxy(String address) {
		// The first non-direct proxy the system selector offers wins. When it offers only DIRECT
		// or nothing, the connection goes direct.
		return ProxySelector.getDefault().select(URI.create(address)).stream()
				.filter(p -> p.type() != Proxy.Type.DIRECT).findFirst().orElse(Proxy.NO_PROXY);
	}
}
