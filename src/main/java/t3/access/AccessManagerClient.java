package t3.access;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.access.model.Workspace;
import t3.common.net.http.HttpClient;
import t3.common.net.http.HttpResponse;
import t3.common.net.oidc.LoginResult;
import t3.common.net.oidc.OidcAuthenticator;
import t3.common.net.oidc.SessionStore;
import t3.common.auth.device.TokenSet;
import t3.common.proxy.ClientConfig;

/**
 * Each request builds a fresh HttpClient from the stored settings; the session store is created
 * once and shared by every login on this instance.
 */
public class AccessManagerClient {
    SessionStore session;
    private final ClientConfig settings;
    private URI baseUri = null;

    /**
     * Constructor for the client. Uses default client configuration.
     *
     * @param baseUri The base URI for the Access Manager service.
     */
    public AccessManagerClient(URI baseUri) {
        this(ClientConfig.getDefault(), baseUri);
    }

    /**
     * Constructor for the client.
     *
     * @param settings The client configuration.
     * @param baseUri  The base URI for the Access Manager service.
     */
    public AccessManagerClient(ClientConfig settings, URI baseUri) {
        this.settings = settings;
        this.baseUri = baseUri;
        this.session = new SessionStore();
    }

    /**
     * Creates a new HTTP client.
     *
     * @return A new HttpClient instance.
     */
    private HttpClient createHttpClient() {
        return HttpClient.create(settings);
    }

    /**
     * Resolves a path relative to the base URI.
     *
     * @param path The path to resolve.
     * @return The resolved URI.
     */
    private URI resolvePath(String path) {
        // URI.resolve with a leading slash replaces any path on the base URI, so "/healthCheck"
        // always lands at the host root.
        return baseUri.resolve(path);
    }

    /**
     * Checks if the Access Manager service is healthy.
     *
     * @return True if the service is healthy, false otherwise.
     * @throws IOException if an I/O error occurs.
     */
    public boolean isHealthy() throws IOException {
        var request = createHttpClient().request(resolvePath("/healthCheck"));
        HttpResponse response = request.execute();
        // Only an exact 200 counts as healthy; redirects and other 2xx codes return false, while
        // I/O failures propagate.
        return response.getStatusCode() == 200;
    }

    /**
     * Performs login.
     *
     * @return The login result.
     * @throws IOException if an I/O error occurs.
     */
    public LoginResult login() throws IOException {
        // The authenticator is closed by try-with-resources even when authenticate throws.
        try (var oidcProviderOrApps = new OidcAuthenticator(session, false, OidcLoginConfig.getInstance())) {
            TokenSet tokenSet = oidcProviderOrApps.authenticate(new OidcRequestOptions());
            if (tokenSet.isAuthenticated())
                return new LoginResult(tokenSet.getSubject());
            else
                return new LoginResult(tokenSet.getIdToken(), tokenSet.getAccessToken(), tokenSet.getRefreshToken(), tokenSet.getExpiresIn());
        } catch (Exception e) {
            Logger.error(e);
            return new LoginResult(e.getMessage());
        }
    }

    /**
     * Fetches user projects from the Access Manager service.
     *
     * @param idToken The ID token.
     * @return A list of workspaces, or null if the request does not succeed.
     * @throws IOException if an I/O error occurs.
     */
    public java.util.List<Workspace> fetchUserProjects(String idToken) throws IOException {
        var request = createHttpClient().request(resolvePath("/app/v1/projects/user")).withToken(idToken);
        HttpResponse response = request.execute();
        // Every status other than 200 yields null rather than an empty list, so callers need a
        // null check.
        if (response.getStatusCode() != 200)
            return null;
        // A body that is not a JSON array of workspaces throws a Jackson exception, which is an
        // IOException.
        return new ObjectMapper().readValue(response.getBody(), new ProjectsTypeReference(this));
    }

}
