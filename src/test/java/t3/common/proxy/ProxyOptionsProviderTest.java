/*
 * Stores custom proxy settings with basic credentials in a temporary config dir and checks the
 * ProxyOptions built from them with a stub finder: system mode yields the HTTP proxy with the
 * stored user and password, and no-proxy mode yields null.
 */
package t3.common.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.azure.core.http.ProxyOptions;

import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.settings.AppSettings;
import t3.utils.settings.network.NetworkSettings;

class ProxyOptionsProviderTest {

    @TempDir
    Path configDir;

    @BeforeEach
    void useTempSettings() {
        System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
        AppSettings.reset();
    }

    @AfterEach
    void dropSettings() {
        System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
        AppSettings.reset();
    }

    /**
     * Flags custom proxy settings, stores the mode with credentials, then resets so the provider
     * reads them back from the temporary dir.
     */
    private static ProxyOptions options(ProxyMode mode) {
        AppSettings.getInstance().set("proxy.custom", "true");
        ProxySettings settings = new ProxySettings(mode);
        settings.setBasicAuthUsername("user");
        settings.setBasicAuthPassword(EncryptedPassword.of("secret"));
        NetworkSettings.getInstance().setProxySettings(settings);
        AppSettings.reset();
        return new ProxyOptionsProvider(new ProxyFinder() {
            @Override
            public Proxy findProxy(URI uri) {
                // The stub answers by scheme: https gets the SOCKS proxy socks:1080, anything else
                // the HTTP proxy web:3128.
                return uri.getScheme().equals("https") ? new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved("socks", 1080))
                        : new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("web", 3128));
            }
        }).getProxyOptions();
    }

    @Test
    void systemModePrefersHttpProxyAndSendsStoredCredentials() {
        ProxyOptions options = options(ProxyMode.SYSTEM);
        assertEquals(ProxyOptions.Type.HTTP, options.getType());
        // Host web shows the HTTP answer was chosen over the SOCKS one.
        assertEquals("web", options.getAddress().getHostString());
        assertEquals("user", options.getUsername());
        // The password comes back in plain form, as it was stored through EncryptedPassword.of.
        assertEquals("secret", options.getPassword());
    }

    @Test
    void noProxyModeGivesNoOptions() {
        assertNull(options(ProxyMode.NO_PROXY));
    }
}
