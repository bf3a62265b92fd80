/*
 * Opens the details view for the folder selected in the pane's resource tree when the
 * manage-access tool item is pressed, and does nothing while the tree has not been created.
 */
package eldanex.gui.resources;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.menu.SharedFolderItem;

class ManageAccessListener extends SelectionAdapter {
	final MyResourcesPane pane;

	ManageAccessListener(MyResourcesPane pane) {
		this.pane = pane;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (pane.resourceTree != null) {
			SharedFolderItem directory = pane.resourceTree.getSelectedFolder();
			pane.resourceTree.openFolderDetails(directory);
		}
	}
}
