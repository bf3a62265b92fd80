package t3.common.net.oidc;

import t3.common.auth.device.TokenSet;

/**
 * The signed-in session: the subject and tokens of the last sign-in, and the address the browser is sent to for the
 * sign-in under way.
 */
public class SessionStore {

	/**
	 * Every accessor locks this object, so sign-in threads and readers see each other's latest
	 * values.
	 */
	private String subject;
	private TokenSet tokens;
	private String signInUrl;

	/**
	 * A non-null subject makes OidcAuthenticator skip the sign-in.
	 */
	public synchronized String getSubject() {
		return subject;
	}

	/**
	 * Subject and tokens are set together under one lock.
	 */
	public synchronized void store(String subject, TokenSet tokens) {
		this.subject = subject;
		this.tokens = tokens;
	}

	public synchronized TokenSet getTokens() {
		return tokens;
	}

	public synchronized String getSignInUrl() {
		return signInUrl;
	}

	public synchronized void setSignInUrl(String signInUrl) {
		this.signInUrl = signInUrl;
	}
}
