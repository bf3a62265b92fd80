/*
 * Answers every pending invitation of one kind, quick shares or shared folders, with the same
 * accept or decline, one service call per invitation.
 */
package t3.sharing.ui;

import org.pmw.tinylog.Logger;

import t3.sharing.account.AccountClient;
import t3.sharing.account.AccountClient.Invitation;

/**
 * Answers all pending invitations of the signed-in account at once.
 */
public enum TeamSharingService {
	INSTANCE;

	public void acceptAllSharedFolderInvitations() {
		answerAll(false, true);
	}

	public void declineAllSharedFolderInvitations() {
		answerAll(false, false);
	}

	public void declineAllQuickShareInvitations() {
		answerAll(true, false);
	}

	/**
	 * The list is read once; a refused answer is logged and the loop goes on with the rest.
	 */
	private static void answerAll(boolean quickShares, boolean accept) {
		for (Invitation invitation : AccountClient.getInvitations()) {
			if (invitation.isQuickShare() == quickShares && !AccountClient.answerInvitation(invitation.getId(), accept)) {
				Logger.info("Invitation {} was not answered", invitation.getName());
			}
		}
	}
}
