package t3.sharing.team;

import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import t3.sharing.account.AccountClient;

/**
 * Reads the shared-folder invitations and quick shares of the signed-in account from the sharing service.
 */
public enum SharingService {
	INSTANCE;

	public void retrieveInvitationsAndNotify() {
		retrieve(false);
	}

	public void retrieveQuickSharesAndNotify() {
		retrieve(true);
	}

	private static void retrieve(boolean quickShares) {
		// Runs off the calling thread and returns before the read. The only result is a log line.
		CompletableFuture.runAsync(() -> {
			long pending = AccountClient.getInvitations().stream().filter(i -> i.isQuickShare() == quickShares).count();
			Logger.info("{} pending {}", pending, quickShares ? "quick shares" : "shared folder invitations");
		});
	}
}
