package t3.common.net.oidc;

/**
 * The outcome of a sign-in: the subject of a session that was signed in already, the tokens of a new sign-in, or
 * the error that stopped it.
 */
public class LoginResult {

	private final String message;
	private final String idToken;
	private final String accessToken;
	private final String refreshToken;
	private final int expiresIn;

	/**
	 * An error result: all tokens are null and the lifetime is 0.
	 */
	public LoginResult(String message) {
		this(message, null, null, null, 0);
	}

	/**
	 * A success result; the null message is what toString uses to tell it from an error.
	 */
	public LoginResult(String idToken, String accessToken, String refreshToken, int expiresIn) {
		this(null, idToken, accessToken, refreshToken, expiresIn);
	}

	private LoginResult(String message, String idToken, String accessToken, String refreshToken, int expiresIn) {
		this.message = message;
		this.idToken = idToken;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expiresIn = expiresIn;
	}

	public String getMessage() {
		return message;
	}

	public String getIdToken() {
		return idToken;
	}

	@Override
	public String toString() {
		// Token values are left out; only their lifetime in seconds appears.
		return message != null ? "LoginResult[" + message + "]" : "LoginResult[tokens, expires in " + expiresIn + " s]";
	}
}
