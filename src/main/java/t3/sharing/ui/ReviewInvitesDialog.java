/*
 * Builds the dialog text from the signed-in account's pending invitations before the dialog
 * exists, one line per invitation.
 */
package t3.sharing.ui;

import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.sharing.account.AccountClient;

/**
 * Lists the pending invitations of the signed-in account; signed out there are none.
 */
public class ReviewInvitesDialog extends MessageDialog {

	public ReviewInvitesDialog(Shell parent) {
		super(parent, "Review invites", null, message(), INFORMATION, 0, "Close");
	}

	/**
	 * Static because its result is passed to the super constructor, where no instance method may
	 * run yet; it calls the sharing service each time the dialog is built.
	 */
	private static String message() {
		if (!AccountClient.isAuthenticated()) {
			return "Sign in to see the invitations to shared folders.";
		}
		String invitations = AccountClient.getInvitations().stream()
				.map(i -> (i.isQuickShare() ? "Quick share \"" : "Shared folder \"") + i.getName() + "\" from " + i.getFrom())
				.collect(Collectors.joining("\n"));
		// An empty joined string also covers a refused or unreachable service, since the client
		// then returns no invitations.
		return invitations.isEmpty() ? "You have no pending invitations." : invitations;
	}
}
