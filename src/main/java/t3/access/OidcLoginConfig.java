/*
 * Fixed settings for the local OIDC callback listener: the loopback port, the redirect, success
 * and failure paths, the HTML pages served for each outcome, and a retry count. Only the issuer is
 * computed per call, from the shared AccessManagerConfig.
 */
package t3.access;

import t3.common.net.oidc.config.OidcConfig;

public class OidcLoginConfig implements OidcConfig {

    private static OidcLoginConfig instance;
    private final int port = 27096;
    private final String thankYouUrl = "https://vendor.example/thank-you";
    /**
     * Combines the plain-HTTP local address with port 27096, and the callback base URL reuses it,
     * matching isSecure returning false.
     */
    private final String loopbackUrl = "http://127.0.0.1:" + port;
    private final String callbackBaseUrl = loopbackUrl;
    private final String redirectPath = "/redirect";
    private final String successPath = "/success";
    private final String failurePath = "/failure";
    private final String successPage = "t3/common/oidc/OIDC_login_success.html";
    private final String failurePage = "t3/common/oidc/OIDC_login_failed.html";
    private final int maxRetries = 5;

    public static OidcLoginConfig getInstance() {
        if (instance == null) {
            instance = new OidcLoginConfig();
        }
        return instance;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public String getRedirectPath() {
        return redirectPath;
    }

    @Override
    public String getBaseUrl() {
        return callbackBaseUrl;
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public String getSuccessPath() {
        return successPath;
    }

    @Override
    public String getFailurePath() {
        return failurePath;
    }

    @Override
    public String getLoopbackUrl() {
        return loopbackUrl;
    }

    @Override
    public String getThankYouUrl() {
        return thankYouUrl;
    }

    @Override
    public String getSuccessPage() {
        return successPage;
    }

    @Override
    public String getFailurePage() {
        return failurePage;
    }

    @Override
    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * The realm of the Access Manager endpoint, as DesktopLoginFlow takes it.
     */
    @Override
    public String getIssuerUrl() {
        // isEndpointValid is called for its side effect of setting the endpoint URI; if no valid
        // endpoint has ever been set, getRealmUrl throws because that URI is null.
        AccessManagerConfig settings = AccessManagerConfig.getInstance();
        // Validating also resolves the endpoint URI the realm URL is built on.
        settings.isEndpointValid();
        return settings.getRealmUrl();
    }
}
