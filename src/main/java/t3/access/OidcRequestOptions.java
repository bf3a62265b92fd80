/*
 * Request options for one OIDC login in which only the issuer URL and client id vary. Every other
 * option is a constant: empty login hint and ACR values, zero timeout, no retries, null state, no
 * scopes, and prompt, PKCE and silent mode all off.
 */
package t3.access;

import java.time.Duration;
import java.util.List;

import t3.common.net.oidc.OidcOptions;

public class OidcRequestOptions implements OidcOptions {

    private String issuerUrl;
    private String clientId;

    public void setIssuerUrl(String issuerUrl) {
        this.issuerUrl = issuerUrl;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public String getLoginHint() {
        return "";
    }

    @Override
    public Duration getTimeout() {
        return Duration.ZERO;
    }

    @Override
    public int getMaxRetries() {
        return 0;
    }

    @Override
    public String getState() {
        return null;
    }

    @Override
    public String getIssuerUrl() {
        return this.issuerUrl;
    }

    @Override
    public String getClientId() {
        return this.clientId;
    }

    @Override
    public List getScopes() {
        return List.of();
    }

    @Override
    public boolean isPromptRequired() {
        return false;
    }

    @Override
    public boolean isPkceEnabled() {
        // DesktopLoginFlow passes this value to the OidcAuthenticator constructor.
        return false;
    }

    @Override
    public boolean isSilent() {
        return false;
    }

    @Override
    public String getAcrValues() {
        return "";
    }
}
