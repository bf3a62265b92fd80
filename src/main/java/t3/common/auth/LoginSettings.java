package t3.common.auth;

/**
 * Where and as what the program signs in: the sign-in service (system property {@code app.login.url}, by default
 * the sign-in stand-in on this machine) and the client's identifiers there.
 */
public class LoginSettings {

	private static final String DEFAULT_URL = "http://127.0.0.1:8773";

	/**
	 * The address of the sign-in service, without a trailing slash.
	 */
	public String getBaseUrl() {
		return System.getProperty("app.login.url", DEFAULT_URL).replaceAll("/+$", "");
	}

	public String getAudience() {
		return System.getProperty("app.login.audience", "desktop-api");
	}

	public String getClientId() {
		return System.getProperty("app.login.clientId", "desktop-app");
	}

	/**
	 * Read on every call, so a property changed at run time takes effect on the next read.
	 */
	public String getIdentityProvider() {
		return System.getProperty("app.login.identityProvider", "");
	}
}
