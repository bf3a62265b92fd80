package t3.sharing.ui.folders;

import org.eclipse.jface.dialogs.MessageDialog;

import eldanex.gui.MainWindow;
import t3.sharing.SharedFolder;

/**
 * Shows a shared folder and the role the signed-in account has in it.
 */
public class FolderDetailsDialog extends MessageDialog {

	public FolderDetailsDialog(SharedFolder folder) {
		// The role shows as the enum name, for example ADMIN; a null role shows as "null".
		super(MainWindow.getShell(), "Folder access", null,
				"Shared folder \"" + folder.getName() + "\"\nYour role: " + folder.getRole(), INFORMATION, 0, "Close");
	}
}
