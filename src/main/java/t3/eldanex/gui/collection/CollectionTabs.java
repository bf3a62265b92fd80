package t3.eldanex.gui.collection;

import org.eclipse.swt.SWT;

import eldanex.gui.CollectionPanel;
import eldanex.gui.MainWindow;
import t3.utils.connman.ServerConnection;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabFolder;

/**
 * Opens collection tabs: a new tab in a tab folder holding a {@link CollectionPanel} that shows the collection's
 * first page.
 */
public final class CollectionTabs {

	private CollectionTabs() {
	}

	/**
	 * Opens a tab of the collection in the main window's tab folder.
	 */
	public static CollectionPanel open(ServerConnection connection, String databaseName, String collectionName) {
		return openTab(MainWindow.getInstance().getMainFolder(), databaseName, collectionName, connection);
	}

	public static CollectionPanel openTab(TabFolder folder, String databaseName, String collectionName, ServerConnection connection) {
		DockTabItem item = folder.getOwner().addNewTab(folder);
		CollectionPanel panel = new CollectionPanel(folder, SWT.NONE, connection, databaseName, collectionName);
		item.setControl(panel);
		item.setText(collectionName);
		folder.setSelection(item);
		panel.runFind();
		return panel;
	}
}
