/*
 * Jackson binding for the provider's discovery document. It keeps only the authorization, token
 * and device authorization endpoints and the supported scopes and claims; every other property,
 * the issuer included, is ignored.
 */
package t3.common.auth.device.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscoveryResponse {

    @JsonProperty("authorization_endpoint")
    private String authorizationEndpoint;

    @JsonProperty("token_endpoint")
    private String tokenEndpoint;

    @JsonProperty("device_authorization_endpoint")
    private String deviceAuthorizationEndpoint;

    /**
     * Absent arrays deserialize as null, not as empty arrays.
     */
    @JsonProperty("scopes_supported")
    private String[] scopesSupported;

    @JsonProperty("claims_supported")
    private String[] claimsSupported;

    public DiscoveryResponse() {}

    public String getAuthorizationEndpoint() {
        return authorizationEndpoint;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }

    public String[] getScopesSupported() {
        return scopesSupported;
    }

    public String getDeviceAuthorizationEndpoint() {
        return deviceAuthorizationEndpoint;
    }

    public String[] getClaimsSupported() {
        return claimsSupported;
    }
}
