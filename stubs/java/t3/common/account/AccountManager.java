package t3.common.account;

import t3.common.auth.AccountDetails;

/**
 * Stand-in for the account service, which is not rebuilt here: nobody is signed in.
 */
public final class AccountManager {
	public static final AccountManager INSTANCE = new AccountManager();

	private AccountManager() {
	}

	/**
	 * The signed-in account, or null when nobody is signed in (always, here).
	 */
	public AccountDetails getAccountDetails() {
		return null;
	}
}
