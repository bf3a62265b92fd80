/*
 * Immutable holder for the access token, refresh token and lifetime that one authorization code
 * exchange returned.
 */
package t3.common.auth;

/**
 * The tokens the sign-in service gives for an authorization code.
 */
public class ExchangedToken {

	private final String accessToken;
	/**
	 * Null when the answer had no refresh_token.
	 */
	private final String refreshToken;
	/**
	 * As sent in expires_in, or 0 when absent.
	 */
	private final long expiresIn;

	public ExchangedToken(String accessToken, String refreshToken, long expiresIn) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expiresIn = expiresIn;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}
}
