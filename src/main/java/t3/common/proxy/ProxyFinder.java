package t3.common.proxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Comparator;

import app.utils.EnumOrder;

class ProxyFinder {
	/** This method uses the default proxy detector to find a compatible proxy */
	public Proxy findProxy(URI uri){

		// Orders candidates HTTP, then SOCKS, then DIRECT, so min picks the first preferred type.
		Comparator<Proxy> proxyTypeComparator = Comparator.comparing(Proxy::type,
				EnumOrder.explicitOrder(new Proxy.Type[]{Proxy.Type.HTTP,
						Proxy.Type.SOCKS,
						Proxy.Type.DIRECT}));

		// An empty selector result gives NO_PROXY, so this never returns null.
		return ProxySelector.getDefault()
				.select(uri)
				.stream()
				.min(proxyTypeComparator)
				.orElse(Proxy.NO_PROXY);
	}
}
