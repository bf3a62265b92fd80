package t3.utils.settings.network;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import org.eclipse.swt.widgets.Widget;

import com.google.gson.Gson;

import t3.common.proxy.ProxySettings;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;
import t3.utils.settings.SettingsListener;

/**
 * The network settings of this install: the HTTP proxy entered in the preferences ({@code proxy.host},
 * {@code proxy.port}), and the custom proxy settings (mode and basic authentication, kept as JSON under
 * {@code proxy.settings}) that are used when {@code proxy.custom} is on.
 */
public class NetworkSettings {

	private static final NetworkSettings INSTANCE = new NetworkSettings();

	public static NetworkSettings getInstance() {
		return INSTANCE;
	}

	private static PropertyStore store() {
		return AppSettings.getInstance().getStore();
	}

	public boolean useProxySettings() {
		return store().getBoolean("proxy.custom", false);
	}

	public void setUseProxySettings(boolean custom) {
		AppSettings.getInstance().set("proxy.custom", String.valueOf(custom));
	}

	/**
	 * The HTTP proxy entered in the preferences; null when no host is set.
	 */
	public Proxy getProxy() {
		// A blank or unset host means no proxy.
		String host = store().getString("proxy.host", "").trim();
		if (host.isEmpty()) {
			return null;
		}
		// A missing or non-numeric port gives 8080, so "80a" becomes 8080. A number outside
		// 0–65535 makes createUnresolved throw.
		int port = NumberUtils.toInt(store().getString("proxy.port", "").trim(), 8080);
		// Unresolved: the host is not looked up here but by whatever connects through the proxy.
		return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
	}

	/**
	 * Enters the HTTP proxy; an empty host means none.
	 */
	public void setProxy(String host, String port) {
		AppSettings.getInstance().set("proxy.host", host);
		AppSettings.getInstance().set("proxy.port", port);
	}

	@SuppressWarnings("rawtypes")
	public ProxySettings getProxySettings() {
		String json = store().getString("proxy.settings", "");
		// Blank or unset JSON gives default ProxySettings.
		if (StringUtils.isBlank(json)) {
			return new ProxySettings();
		}
		// Gson reads the object into a raw Map with numbers as Double; malformed JSON throws from
		// Gson and does not give defaults.
		return ProxySettings.fromMap(new Gson().fromJson(json, Map.class));
	}

	public void setProxySettings(ProxySettings settings) {
		AppSettings.getInstance().set("proxy.settings", new Gson().toJson(settings.toMap()));
	}

	/**
	 * Tells the listener of each change of a proxy setting until the owner is disposed.
	 */
	public void addListener(SettingsListener listener, Widget owner) {
		// The "proxy." prefix covers proxy.custom, proxy.host, proxy.port and proxy.settings.
		AppSettings.getInstance().addListener("proxy.", listener, owner);
	}
}
