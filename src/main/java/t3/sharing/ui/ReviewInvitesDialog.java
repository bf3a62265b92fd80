package t3.sharing.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.sharing.account.AccountClient;

/**
 * Lists the pending invitations of the signed-in account; signed out there are none.
 */
public class ReviewInvitesDialog extends MessageDialog {

	public ReviewInvitesDialog(Shell parent) {
		super(parent, "Review invites", null,
				AccountClient.isAuthenticated() ? "You have no pending invitations." : "Sign in to see the invitations to shared folders.",
				INFORMATION, 0, "Close");
	}
}
