package t3.sharing.ui.share;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.sharing.QuickShareTarget;
import t3.sharing.account.AccountClient;

/**
 * Quick Share of a saved query or connection; it needs a signed-in account.
 */
public class ShareDialog extends MessageDialog {

	final QuickShareTarget resource;

	/**
	 * The message is chosen once, when the dialog is built: a signed-in user is told the sharing
	 * service did not answer, anyone else is asked to sign in. The only button is Close, and it is
	 * the default (index 0).
	 */
	public ShareDialog(Shell parent, QuickShareTarget resource) {
		super(parent, "Quick Share", null,
				AccountClient.isAuthenticated() ? "The sharing service did not answer." : "Sign in to share with other users.",
				INFORMATION, 0, "Close");
		this.resource = resource;
	}
}
