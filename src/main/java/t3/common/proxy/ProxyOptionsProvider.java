package t3.common.proxy;

import com.azure.core.http.ProxyOptions;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;

import org.apache.commons.lang3.StringUtils;

import app.utils.UriUtils;
import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.settings.network.NetworkSettings;

/**
 * Provides proxy options.
 */
public class ProxyOptionsProvider {

    /**
     * The https and http product URLs are both run through the selector so the https and http
     * system proxies can be compared.
     */
    public static final String HTTPS_PRODUCT_URL = "https://product.example";
    public static final String HTTP_PRODUCT_URL = "http://product.example";
    private final ProxyFinder proxyFinder;

    public ProxyOptionsProvider() {
        this(new ProxyFinder());
    }

    /**
     * Package-private so a different ProxyFinder can be supplied in place of the default system
     * lookup.
     */
    ProxyOptionsProvider(ProxyFinder proxyFinder) {
        this.proxyFinder = proxyFinder;
    }

    /**
     * Returns the proxy options that should be used. Null if no proxy should be used.
     */
    public ProxyOptions getProxyOptions() {

        Proxy proxy = null;
        NetworkSettings networkSettings = NetworkSettings.getInstance();
        boolean useCustom = networkSettings.useProxySettings();

        // When custom proxy settings are off, the proxy comes straight from the general network
        // settings.
        if (!useCustom) {
            proxy = networkSettings.getProxy();
        }

        // With custom settings in SYSTEM mode the system selector decides; NO_PROXY mode leaves
        // proxy null, which returns null below.
        if (useCustom && networkSettings.getProxySettings().getMode().equals(ProxyMode.SYSTEM)) {
            // get system settings
            proxy = getSystemProxy();
        }

        // in any case, don't use a proxy if it is explicitly set not to.
        if (proxy == null || proxy.type().equals(Proxy.Type.DIRECT)) {
            return null;
        }

        // Throws IllegalArgumentException if the chosen proxy has no InetSocketAddress.
        return buildProxyOptions(proxy, getProxyAddress(proxy));
    }

    /**
     * Returns the system proxy. The system typically sets two proxies - one for http and one for
     * https. This method selects the most suitable of them for the product URL.
     */
    private Proxy getSystemProxy() {
        // Both lookups always run, even when the https one already gives an HTTP proxy.
        Proxy httpsProxy = resolveProxy(HTTPS_PRODUCT_URL);
        Proxy httpProxy = resolveProxy(HTTP_PRODUCT_URL);

        return selectProxy(httpsProxy, httpProxy);

    }

    /**
     * Selects a proxy from two proxies. Priority order is:
     * <ol>
     * <li>HTTP Proxy</li>
     * <li>Socks Proxy</li>
     * <li>The first proxy, if present</li>
     * <li>No proxy</li>
     * </ol>
     */
    private Proxy selectProxy(Proxy httpsProxy, Proxy httpProxy) {
        // Within each type the https result wins over the http one; HTTP beats SOCKS whichever URL
        // it came from.
        if (isProxyOfType(httpsProxy, Proxy.Type.HTTP)) {
            return httpsProxy;
        }
        if (isProxyOfType(httpProxy, Proxy.Type.HTTP)) {
            return httpProxy;
        }
        if (isProxyOfType(httpsProxy, Proxy.Type.SOCKS)) {
            return httpsProxy;
        }
        if (isProxyOfType(httpProxy, Proxy.Type.SOCKS)) {
            return httpProxy;
        }
        // Reached only for DIRECT results, since ProxyFinder never returns null; the caller then
        // treats DIRECT as no proxy.
        if (httpsProxy != null) {
            return httpsProxy;
        }
        return Proxy.NO_PROXY;
    }

    private boolean isProxyOfType(Proxy proxy, Proxy.Type type) {
        return proxy != null && proxy.type() == type;
    }

    private Proxy resolveProxy(String stringUrl) {
        URI uri = UriUtils.toUri(stringUrl);
        return proxyFinder.findProxy(uri);
    }

    private InetSocketAddress getProxyAddress(Proxy proxy) {
        if (proxy.address() instanceof InetSocketAddress) {
            return (InetSocketAddress)proxy.address();
        }
        throw new IllegalArgumentException("Invalid or missing proxy address.");
    }

    private ProxyOptions buildProxyOptions(Proxy proxy, InetSocketAddress socketAddress) {
        ProxyOptions.Type type;
        // SOCKS is always mapped to SOCKS5; every other type, including DIRECT, is mapped to HTTP.
        if (proxy.type() == Proxy.Type.SOCKS) {
            type = ProxyOptions.Type.SOCKS5;
        } else {
            type = ProxyOptions.Type.HTTP;
        }
        ProxyOptions options = new ProxyOptions(type, socketAddress);


        NetworkSettings networkSettings = NetworkSettings.getInstance();
        String basicAuthUsername = networkSettings.getProxySettings().getBasicAuthUsername();
        EncryptedPassword base64 = networkSettings.getProxySettings().getBasicAuthPassword();

        // The password is decrypted only when a username is set, so a blank username sends no
        // credentials even when a password is stored.
        if (!StringUtils.isBlank(basicAuthUsername)) {

            String password = base64.decrypt();
            options.setCredentials(basicAuthUsername, password);
        }

        return options;
    }

}
