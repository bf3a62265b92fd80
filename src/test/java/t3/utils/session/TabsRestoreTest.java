/*
 * Tests the main window's session restore end to end through a real SWT display. Each test opens
 * tabs and fills them with state, then calls quitAndStart. That helper closes every shell, drops
 * the cached settings, and opens a fresh MainWindow on the same display. The tests then check that
 * the same tabs came back with their database, connection, query text and helper state. Trial mode
 * is switched on where search, SQL and AI helper tabs are used, so those tabs are available.
 */
package t3.utils.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import app.utils.AppEnvironment;
import eldanex.gui.GuiFixture;
import eldanex.gui.MainWindow;
import eldanex.gui.QuickstartView;
import t3.eldanex.gui.aihelper.ui.AiHelpComposite;
import t3.eldanex.gui.collection.CollectionTabs;
import t3.eldanex.gui.quickstart.CustomColorListener;
import t3.eldanex.gui.search.SearchTabs;
import t3.eldanex.gui.search.SearchView;
import t3.eldanex.gui.sqltab.SqlQueryTab;
import t3.utils.connman.Connection2;
import t3.utils.connman.ServerConnection;
import t3.utils.settings.AppSettings;
import t3.utils.tabfolder.support.DockManager;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabContent;
import utils.docsview.CollectionResultsView;

class TabsRestoreTest extends GuiFixture {

	@Test
	void searchAndSqlTabsComeBackOnTheirDatabaseAfterQuitAndStart() {
		// Trial mode is set before the window opens so that the search and SQL tabs can be used.
		AppEnvironment.getLicenseManager().setTrial(true);
		MainWindow window = new MainWindow(display);
		window.open();
		// Opening by the saved connection's id lets the restored search tab refer to that same id,
		// which is asserted after the restart.
		Connection2 saved = saveConnection();
		ServerConnection connection = window.openConnection(saved.getId());
		connection.getDatabase("shop").getCollection("people").insertOne(new Document("name", "Ann"));
		SearchTabs.open(window.getMainFolder(), connection, "local", "shop");
		// The tree is refreshed and the shop database selected so that the SQL query tab opened
		// next takes shop as its database.
		window.refreshAll();
		window.getSidePanel().getTreeController().select(connection, "shop", null);
		findEditor(window.openSqlQuery()).setText("select name from people");
		// Pending UI events are processed so the typed SQL text and tab state exist before the
		// window is closed.
		pump();

		window = quitAndStart();

		DockTabItem search = window.findTab(t -> t.getTabControl() instanceof SearchView);
		assertNotNull(search);
		// The database is read from saveState(), the same map the session is stored from.
		assertEquals("shop", ((SearchView) search.getTabControl()).saveState().get("database"));
		assertEquals(saved.getId(), ((SearchView) search.getTabControl()).getConnection().getId());
		DockTabItem sql = window.findTab(t -> t.getTabControl() instanceof SqlQueryTab);
		assertEquals("select name from people", findEditor((SqlQueryTab) sql.getTabControl()).getText());
		assertEquals("shop", ((SqlQueryTab) sql.getTabControl()).getDatabaseName());
	}

	@Test
	void collectionTabComesBackWithItsQueryAndAiHelperOnTheSameCollection() {
		AppEnvironment.getLicenseManager().setTrial(true);
		openWindow(true);
		connection.getDatabase("shop").getCollection("people").insertOne(new Document("name", "Ann"));
		// Opens the people collection tab and runs a find with the filter {name: 'Ann'}, which has
		// to reappear in the query toolbar after the restart.
		CollectionTabs.open(connection, "shop", "people").find("{name: 'Ann'}", "", "", 0, 0);
		// The AI helper is toggled through the menu item, as a user would, rather than by calling
		// the view.
		item(window.getMenuBar(), "Collection", "Toggle AI Helper").notifyListeners(SWT.Selection, new Event());
		((Text) find(window.findTab(t -> t.getTabControl() instanceof CollectionResultsView).getTabControl(),
				c -> c instanceof Text && (c.getStyle() & SWT.MULTI) != 0)).setText("Who is Ann?");
		pump();

		window = quitAndStart();

		DockTabItem tab = window.findTab(t -> t.getTabControl() instanceof CollectionResultsView);
		assertEquals("{name: 'Ann'}", ((CollectionResultsView) tab.getTabControl()).getQueryToolbar().getFilter());
		AiHelpComposite helper = ((CollectionResultsView) tab.getTabControl()).getAiHelper();
		assertTrue(helper.getVisible());
		assertEquals("Who is Ann?", helper.toState().get("question"));
		assertEquals("shop", helper.toState().get("database"));
		assertEquals(List.of("people"), helper.toState().get("collections"));
		// After the restart, the connection's tree node must list only shop as a database child.
		assertEquals(List.of("shop"), Stream.of(window.getSidePanel().getTreeController().getViewer().getTree().getItems())
				.flatMap(local -> Stream.of(local.getItems())).map(TreeItem::getText).toList());
	}

	@Test
	void oneQuickstartTabComesBackOfTheKindTheSettingAsksFor() {
		openWindow(true);
		// The setting is changed after the window opens but takes effect on the next start, where
		// one QuickstartView of the CustomColorListener kind is expected.
		AppSettings.getInstance().set("embeddedBrowser", "true");

		window = quitAndStart();

		List<TabContent> quickstarts = window.getTabs().filter(t -> t instanceof QuickstartView).toList();
		assertEquals(1, quickstarts.size());
		assertInstanceOf(CustomColorListener.class, quickstarts.get(0));
	}

	/**
	 * Closes the main window and its detached windows, then starts a new one on the saved session.
	 */
	private MainWindow quitAndStart() {
		// Closing the main shell comes first, so the session is taken from the window as it was
		// left.
		MainWindow.getShell().close();
		// Detached dock windows are separate shells, so they are disposed explicitly so that none
		// survives into the new window.
		DockManager.disposeAllShells();
		pump();
		// AppSettings is reset only after the old window is gone, so the new instance reads
		// whatever the closing window stored.
		AppSettings.reset();
		MainWindow started = new MainWindow(display);
		started.open();
		// The new window's tabs are restored through queued events, so they are pumped before the
		// caller looks for them.
		pump();
		return started;
	}
}
