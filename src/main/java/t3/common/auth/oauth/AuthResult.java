package t3.common.auth.oauth;

/**
 * What an authorization callback brought: a code (and state), or an error (and its description). Built fluently
 * from {@link #builder()}.
 */
public class AuthResult {

	/**
	 * All fields stay null until set. A callback normally sets the code and state, or the error
	 * and its description.
	 */
	private String code;
	private String state;
	private String error;
	private String errorDescription;

	/**
	 * There is no separate builder: this returns the result itself, and each setter returns the
	 * same object.
	 */
	public static AuthResult builder() {
		return new AuthResult();
	}

	public AuthResult code(String code) {
		this.code = code;
		return this;
	}

	public AuthResult state(String state) {
		this.state = state;
		return this;
	}

	public AuthResult error(String error) {
		this.error = error;
		return this;
	}

	public AuthResult errorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
		return this;
	}

	public String getCode() {
		return code;
	}

	public String getState() {
		return state;
	}

	public String getError() {
		return error;
	}

	public String getErrorDescription() {
		return errorDescription;
	}
}
