package t3.common.net.oidc;

import t3.common.auth.device.TokenSet;

/**
 * The signed-in session: the subject and tokens of the last sign-in.
 */
public class SessionStore {

	private String subject;
	private TokenSet tokens;

	public synchronized String getSubject() {
		return subject;
	}

	public synchronized void store(String subject, TokenSet tokens) {
		this.subject = subject;
		this.tokens = tokens;
	}

	public synchronized TokenSet getTokens() {
		return tokens;
	}
}
