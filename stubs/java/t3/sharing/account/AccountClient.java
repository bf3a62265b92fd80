package t3.sharing.account;

import java.util.List;

import t3.sharing.SharedFolder;
import t3.sharing.model.Resource;

/**
 * Stand-in for the team-sharing account service, which is not rebuilt here: nobody is signed in, so the account
 * has no shared folders or resources and every folder change is refused.
 */
public final class AccountClient {

	private AccountClient() {
	}

	public static boolean isAuthenticated() {
		return false;
	}

	public static List<SharedFolder> getSharedFolders() {
		return List.of();
	}

	public static Resource getResource(String hexId) {
		return null;
	}

	public static boolean leaveFolder(String folderId) {
		return false;
	}

	public static boolean deleteFolder(String folderId) {
		return false;
	}

	/**
	 * Accepts or declines an invitation to a shared folder or a quick share.
	 *
	 * @return whether the answer was taken
	 */
	public static boolean answerInvitation(String invitationId, boolean accept) {
		return false;
	}

	/**
	 * @return the renamed folder, or null when the rename was refused
	 */
	public static SharedFolder renameFolder(String folderId, String name) {
		return null;
	}

	/**
	 * Sets or removes the read-only lock of a shared resource.
	 *
	 * @return whether the change was taken
	 */
	public static boolean setLock(String resourceId, boolean locked) {
		return false;
	}
}
