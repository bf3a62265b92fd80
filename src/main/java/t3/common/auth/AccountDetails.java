package t3.common.auth;

/**
 * The signed-in account, as the sign-in service describes it.
 */
public class AccountDetails {

	/**
	 * Filled from the "email" field of the sign-in service's userinfo answer.
	 */
	private final String email;

	public AccountDetails(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}
}
