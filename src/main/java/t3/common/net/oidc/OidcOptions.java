package t3.common.net.oidc;

import java.time.Duration;
import java.util.List;

/**
 * What a sign-in asks the identity provider for.
 */
public interface OidcOptions {

	/**
	 * Must not be null; an empty hint is left out of the request.
	 */
	String getLoginHint();

	/**
	 * How long to wait for the browser to come back; zero waits without limit.
	 */
	Duration getTimeout();

	int getMaxRetries();

	/**
	 * The state sent with the request and expected back; null for a new random one.
	 */
	String getState();

	String getIssuerUrl();

	String getClientId();

	/**
	 * Each element is appended to the scope after "openid" as a string.
	 */
	List getScopes();

	boolean isPromptRequired();

	boolean isPkceEnabled();

	boolean isSilent();

	String getAcrValues();
}
