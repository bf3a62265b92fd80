package t3.eldanex.gui.collection;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import eldanex.gui.MainWindow;
import t3.utils.connman.ServerConnection;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabFolder;
import utils.docsview.CollectionResultsView;

/**
 * Opens collection tabs: a new tab in a tab folder holding a {@link CollectionResultsView} that shows the
 * collection's first page.
 */
public final class CollectionTabs {

	private CollectionTabs() {
	}

	/**
	 * Opens a tab of the collection in the main window's tab folder.
	 */
	public static CollectionResultsView open(ServerConnection connection, String databaseName, String collectionName) {
		// Always the main window's folder, so the main window must exist.
		return openTab(MainWindow.getInstance().getMainFolder(), databaseName, collectionName, connection);
	}

	public static CollectionResultsView openTab(TabFolder folder, String databaseName, String collectionName, ServerConnection connection) {
		// The control is set before the view loads; the first query runs only after the tab is
		// attached and selected.
		DockTabItem item = folder.getOwner().addNewTab(folder);
		CollectionResultsView view = new CollectionResultsView(folder, connection, databaseName, collectionName);
		item.setControl(view);
		view.showCollection(collectionName);
		view.initTab();
		view.attachToTab(item);
		folder.setSelection(item);
		view.runQuery();
		return view;
	}

	/**
	 * Opens a tab of the collection showing the document with the id, as following a reference does.
	 */
	public static CollectionResultsView openReference(ServerConnection connection, Object id, String databaseName, String collectionName) {
		CollectionResultsView view = open(connection, databaseName, collectionName);
		// The id becomes a shell-mode JSON filter, keeping types such as ObjectId in shell form;
		// projection and sort stay empty, skip and limit 0.
		view.find(new Document("_id", id).toJson(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build()), "", "", 0, 0);
		return view;
	}
}
