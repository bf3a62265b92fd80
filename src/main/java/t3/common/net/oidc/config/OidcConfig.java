package t3.common.net.oidc.config;

/**
 * Where the browser comes back to after signing in: the loopback address and the pages shown there.
 */
public interface OidcConfig {

	int getPort();

	/**
	 * Context path of the loopback server, also appended to the base URL to form the redirect_uri;
	 * the two must agree.
	 */
	String getRedirectPath();

	String getBaseUrl();

	boolean isSecure();

	String getSuccessPath();

	String getFailurePath();

	String getLoopbackUrl();

	String getThankYouUrl();

	/**
	 * Classpath resource name; a missing resource is served as an empty page.
	 */
	String getSuccessPage();

	String getFailurePage();

	int getMaxRetries();

	/**
	 * The identity provider to sign in at when the request's options name none.
	 */
	String getIssuerUrl();
}
