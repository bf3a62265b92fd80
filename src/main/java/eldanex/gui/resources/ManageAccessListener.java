package eldanex.gui.resources;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.sharing.team.tree.SortDirection;

class ManageAccessListener extends SelectionAdapter {
	final MyResourcesPane pane;

	ManageAccessListener(MyResourcesPane pane) {
		this.pane = pane;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (pane.resourceTree != null) {
			// The folder may be null when nothing is selected; it is passed to openFolderDetails
			// as is.
			SortDirection directory = pane.resourceTree.getSelectedFolder();
			pane.resourceTree.openFolderDetails(directory);
		}
	}
}
