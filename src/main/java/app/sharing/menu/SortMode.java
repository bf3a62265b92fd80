/*
 * Tree node for a quick share keyed by idString; accept and decline answer it through
 * AccountClient, and review opens the invitations dialog.
 */
package app.sharing.menu;

import eldanex.gui.MainWindow;
import t3.sharing.account.AccountClient;
import t3.sharing.ui.ReviewInvitesDialog;

/**
 * A quick share another user sent to this account, in the My Resources tree.
 */
public class SortMode extends EditorSupportBase {

	private final String idString;
	private final String name;

	public SortMode(EditorSupportBase parent, String idString, String name) {
		super(parent);
		this.idString = idString;
		this.name = name;
	}

	public String getIdString() {
		return idString;
	}

	@Override
	public String getLabel() {
		return name;
	}

	public void review() {
		// Opens the general invitations dialog, without passing this share's id.
		new ReviewInvitesDialog(MainWindow.getShell()).open();
	}

	public void accept() {
		// true accepts; decline sends false for the same id.
		AccountClient.answerInvitation(idString, true);
	}

	public void decline() {
		AccountClient.answerInvitation(idString, false);
	}
}
