package t3.sharing.team;

import org.pmw.tinylog.Logger;

import t3.sharing.account.AccountClient;

/**
 * Reads the shared-folder invitations and quick shares of the signed-in account from the sharing service.
 */
public enum SharingService {
	INSTANCE;

	public void retrieveInvitationsAndNotify() {
		if (!AccountClient.isAuthenticated()) {
			Logger.debug("Not signed in: no shared folder invitations to read");
		}
	}

	public void retrieveQuickSharesAndNotify() {
		if (!AccountClient.isAuthenticated()) {
			Logger.debug("Not signed in: no quick shares to read");
		}
	}
}
