package t3.common.auth;

/**
 * The outcome of a sign-in: the account and its tokens.
 */
public class LoginResult {

	private final AccountDetails accountDetails;
	/**
	 * Tokens from the code exchange, for the account that these tokens read back.
	 */
	private final ExchangedToken token;

	public LoginResult(AccountDetails accountDetails, ExchangedToken token) {
		this.accountDetails = accountDetails;
		this.token = token;
	}

	public AccountDetails getAccountDetails() {
		return accountDetails;
	}

	public ExchangedToken getToken() {
		return token;
	}
}
