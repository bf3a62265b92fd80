package t3.common.proxy;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import t3.utils.settings.network.NetworkSettings;

/**
 * How the program's HTTP clients reach outside servers: the proxy chosen in the network settings.
 */
public class ClientConfig {

	private final ProxySelector proxySelector;

	private ClientConfig(ProxySelector proxySelector) {
		// A null selector means direct connections.
		this.proxySelector = proxySelector;
	}

	/**
	 * The proxy of the network settings: the one entered there, the system's when they say so, else none.
	 */
	public static ClientConfig getDefault() {
		NetworkSettings settings = NetworkSettings.getInstance();
		// Outside the proxy settings, the proxy entered is used for everything; none entered means
		// direct.
		if (!settings.useProxySettings()) {
			Proxy proxy = settings.getProxy();
			return new ClientConfig(proxy == null ? null : new FixedProxySelector(proxy));
		}
		// Only SYSTEM mode takes the system's selector; every other mode connects directly.
		return new ClientConfig(settings.getProxySettings().getMode() == ProxyMode.SYSTEM ? ProxySelector.getDefault() : null);
	}

	/**
	 * @return the proxy selector, or null for direct connections
	 */
	public ProxySelector getProxySelector() {
		return proxySelector;
	}

	private static final class FixedProxySelector extends ProxySelector {

		private final Proxy proxy;

		FixedProxySelector(Proxy proxy) {
			this.proxy = proxy;
		}

		@Override
		public List<Proxy> select(URI uri) {
			// Every URI goes through the same proxy.
			return List.of(proxy);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
		}
	}
}
