/*
 * Opens a search tab over all collections of a server connection after three checks in order: the
 * value search feature, a live dock, then a working connection.
 */
package t3.eldanex.gui.search;

import eldanex.gui.MainWindow;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import t3.utils.connman.ServerConnection;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.tabfolder.support.DockManager;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabFolder;

public class SearchTabs {
	/**
	 * Open a search tab.
	 */
	private static void openSearchTab(final TabFolder tabFolder,
			final String preselectedServerName, final String preselectedDatabase,
			final ServerConnection conn) {

		// The view is built before its tab exists and is then set as the tab's control.
		final SearchView view = SearchView.create(
				conn,
				preselectedServerName, preselectedDatabase, tabFolder);

		// create and parameterize the tab's button
		DockTabItem tab = tabFolder.getDock().createTab(tabFolder, false);
		tab.setShowClose(true);
		tab.setText("Search in: <all collections>");
		tab.setControl(view);

		// The search starts as soon as the view sits in the tab, before the tab is selected and
		// focused.
		view.runSearch();

		// set the tab as active
		tabFolder.getDock().select(tab);
		// Select the search bar
		view.setFocus();
	}

	public static void open(final TabFolder tabFolder, final ServerConnection conn,
			final String preselectedServerName, final String preselectedDatabase) {
		if (AppEnvironment.checkFeature(MainWindow.getShell(), AppFeature.VALUE_SEARCH) == false) {
			return;
		}

		// get the dock
		final DockManager dock = tabFolder.getDock();

		// do nothing if the dock is missing or disposed
		if ((dock == null) || dock.isDisposed()) {
			return;
		}

		// An unconnected connection gets one connect attempt labelled "Search Screen"; if it
		// fails, no tab opens and no telemetry is logged.
		if ((conn.isConnected() == false)
				&& (MainWindow.connect(tabFolder.getDock().getShell(), conn,
						"Search Screen") == false)) {
			return;
		}

		// Telemetry is logged only once every check has passed, just before the tab is built.
		TelemetryLogger.INSTANCE.logOpenedSearchTab();
		openSearchTab(tabFolder, preselectedServerName, preselectedDatabase, conn);
	}
}
