package t3.common.account;

import java.util.concurrent.CompletableFuture;

import t3.common.auth.AccountDetails;
import t3.common.auth.LoginResult;
import t3.common.auth.LoginSettings;
import t3.common.login.AuthorizationFlow;

/**
 * The account this program is signed in to: nobody until a sign-in through the browser (authorization code flow
 * with PKCE against the sign-in service of {@link LoginSettings}) yields one; signing out forgets it.
 */
public final class AccountManager {
	public static final AccountManager INSTANCE = new AccountManager();

	/**
	 * volatile because the sign-in completes on another thread and the getters read it without
	 * locking.
	 */
	private volatile LoginResult session;
	private AuthorizationFlow flow;

	private AccountManager() {
	}

	/**
	 * The signed-in account, or null when nobody is signed in.
	 */
	public AccountDetails getAccountDetails() {
		// Read once into a local, so the null check and the use see the same session.
		LoginResult current = session;
		return current == null ? null : current.getAccountDetails();
	}

	/**
	 * The access token of the signed-in account, or null when nobody is signed in.
	 */
	public String getAccessToken() {
		LoginResult current = session;
		return current == null ? null : current.getToken().getAccessToken();
	}

	/**
	 * Opens the sign-in page in the browser. The returned future completes with the account once the sign-in
	 * service hands the code back and it is exchanged; from then on that account is signed in.
	 */
	@SuppressWarnings("unchecked")
	public synchronized CompletableFuture<AccountDetails> signIn() throws Exception {
		// synchronized so two calls do not interleave setting flow; a later call replaces it.
		LoginSettings settings = new LoginSettings();
		flow = new AuthorizationFlow(settings, settings.getBaseUrl() + "/login", handler -> {
		});
		// The session is set in this stage, before the returned future completes, so callers
		// already see the account signed in.
		CompletableFuture<AccountDetails> account = ((CompletableFuture<LoginResult>) flow.getResultFuture()).thenApply(result -> {
			session = result;
			return result.getAccountDetails();
		});
		// Started only after the completion stage is attached.
		flow.startLogin();
		return account;
	}

	/**
	 * Forgets the signed-in account and its tokens.
	 */
	public void signOut() {
		session = null;
	}
}
