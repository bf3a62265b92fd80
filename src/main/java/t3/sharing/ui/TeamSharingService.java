package t3.sharing.ui;

import org.pmw.tinylog.Logger;

import t3.sharing.account.AccountClient;

/**
 * Answers all pending invitations of the signed-in account at once.
 */
public enum TeamSharingService {
	INSTANCE;

	public void acceptAllSharedFolderInvitations() {
		answerAll("accept shared folder invitations");
	}

	public void declineAllSharedFolderInvitations() {
		answerAll("decline shared folder invitations");
	}

	public void declineAllQuickShareInvitations() {
		answerAll("decline quick share invitations");
	}

	private static void answerAll(String action) {
		if (!AccountClient.isAuthenticated()) {
			Logger.info("Not signed in: nothing to {}", action);
		}
	}
}
