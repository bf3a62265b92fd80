/*
 * Holds the one Access Manager endpoint for the process and derives service URIs from it. load
 * picks the endpoint, preferring a valid URL read through GroupPolicy on Windows over the value
 * kept in AccessManagerSettings. isEndpointValid must return true before getHealthCheckUri or
 * getRealmUrl are called, because only it sets endpointUri; until then resolve dereferences null.
 */
package t3.access;

import java.net.URI;

import org.apache.commons.validator.routines.UrlValidator;
import org.pmw.tinylog.Logger;

import app.utils.Platform;
import t3.utils.registry.GroupPolicy;

public class AccessManagerConfig {

    public static final String ENDPOINT_REGISTRY_KEY = "AccessManagerEndpoint";
    /**
     * Created on the first getInstance call and then shared, for example by DesktopLoginFlow and
     * OidcLoginConfig.
     */
    private static AccessManagerConfig instance = null;

    //private constructor to avoid client applications to use constructor
    private AccessManagerConfig() {
    }

    String endpoint = null;
    boolean fromRegistry = false;
    private URI endpointUri;

    public static AccessManagerConfig getInstance() {
        if (instance == null) {
            instance = new AccessManagerConfig();
        }
        return instance;
    }

    public boolean hasEndpoint() {
        return endpoint != null;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public boolean isFromRegistry() {
        return fromRegistry;
    }

    public void load() {
        // The registry value wins and fromRegistry records that source; the fallback from
        // AccessManagerSettings is not checked as a URL here.
        this.endpoint = readRegistryEndpoint();
        if (this.endpoint != null) {
            this.fromRegistry = true;
            return;
        }

        this.endpoint = getDefaultEndpoint();
    }

    public boolean isEndpointValid() {
        UrlValidator urlValidator = new UrlValidator();

        // A null or malformed endpoint returns false and leaves endpointUri as it was.
        if (this.endpoint != null && urlValidator.isValid(this.endpoint)) {
            this.endpointUri = URI.create(this.endpoint);
            return true;
        }

        return false;
    }

    private String getDefaultEndpoint() {
        return AccessManagerSettings.getInstance().getEndpoint();
    }

    private String readRegistryEndpoint() {
        if (Platform.isWindows()) {
            String registryResult = GroupPolicy.getString(ENDPOINT_REGISTRY_KEY);
            UrlValidator urlValidator = new UrlValidator();

            if (registryResult != null && urlValidator.isValid(registryResult)) {
                Logger.info("Access Manager endpoint found: " + registryResult);
                return registryResult;
            }
        }

        return null;
    }

    public URI getHealthCheckUri() {
        return this.resolve("/healthCheck");
    }

    public String getRealmUrl() {
        return this.resolve("/auth/realms/admin_portal").toString();
    }

    /**
     * A path with a leading slash replaces the endpoint's own path: an endpoint whose path is /am/
     * resolves "/healthCheck" to /healthCheck on the same host, not /am/healthCheck.
     */
    private URI resolve(String str) {
        return this.endpointUri.resolve(str);
    }
}
