/*
 * Holds an identity provider's endpoints and its supported scopes and claims, as listed in its
 * discovery document, along with the issuer passed to the constructor. Values are filled through
 * setters, and the arrays are stored and returned as given.
 */
package t3.common.auth.device;

public class OpenIdConfiguration {
    private String issuer;

    private String authorizationEndpoint;

    private String deviceAuthorizationEndpoint;

    private String tokenEndpoint;

    /**
     * Either array stays null until it is set; hasClaim treats a null claims list as empty.
     */
    private String[] scopesSupported;
    private String[] claimsSupported;

    public OpenIdConfiguration() {}

    public OpenIdConfiguration(String issuer) {
        this.issuer = issuer;
    }

    public void setAuthorizationEndpoint(String authorizationEndpoint) {
        this.authorizationEndpoint = authorizationEndpoint;
    }

    public void setDeviceAuthorizationEndpoint(String deviceAuthorizationEndpoint) {
        this.deviceAuthorizationEndpoint = deviceAuthorizationEndpoint;
    }

    public void setTokenEndpoint(String tokenEndpoint) {
        this.tokenEndpoint = tokenEndpoint;
    }

    public void setScopesSupported(String[] scopesSupported) {
        this.scopesSupported = scopesSupported;
    }

    public String getDeviceAuthorizationEndpoint() {
        return deviceAuthorizationEndpoint;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getAuthorizationEndpoint() {
        return authorizationEndpoint;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }

    public String[] getScopesSupported() {
        return scopesSupported;
    }

    public String[] getClaimsSupported() {
        return claimsSupported;
    }

    public void setClaimsSupported(String[] claimsSupported) {
        this.claimsSupported = claimsSupported;
    }

    /**
     * Scans the list with exact, case-sensitive matching. For claims {"sub","email"},
     * hasClaim("email") is true and hasClaim("Email") is false.
     */
    public boolean hasClaim(String claim) {
        if (claimsSupported == null) return false;
        for (String item : claimsSupported) {
            if (item.equals(claim)) return true;
        }

        return false;
    }
}
