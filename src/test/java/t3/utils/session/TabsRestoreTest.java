package t3.utils.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.AppEnvironment;
import eldanex.gui.GuiFixture;
import eldanex.gui.MainWindow;
import t3.eldanex.gui.search.SearchTabs;
import t3.eldanex.gui.search.SearchView;
import t3.eldanex.gui.sqltab.SqlQueryTab;
import t3.utils.connman.Connection2;
import t3.utils.connman.ServerConnection;
import t3.utils.settings.AppSettings;
import t3.utils.tabfolder.support.DockManager;
import t3.utils.tabfolder.support.DockTabItem;

class TabsRestoreTest extends GuiFixture {

	@Test
	void searchAndSqlTabsComeBackOnTheirDatabaseAfterQuitAndStart() {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		AppEnvironment.getLicenseManager().setTrial(true);
		MainWindow window = new MainWindow(display);
		window.open();
		Connection2 saved = saveConnection();
		ServerConnection connection = window.openConnection(saved.getId());
		connection.getDatabase("shop").getCollection("people").insertOne(new Document("name", "Ann"));
		SearchTabs.open(window.getMainFolder(), connection, "local", "shop");
		window.refreshAll();
		window.getSidePanel().getTreeController().select(connection, "shop", null);
		findEditor(window.openSqlQuery()).setText("select name from people");
		pump();

		MainWindow.getShell().close();
		DockManager.disposeAllShells();
		pump();
		AppSettings.reset();
		window = new MainWindow(display);
		window.open();
		pump();

		DockTabItem search = window.findTab(t -> t.getTabControl() instanceof SearchView);
		assertNotNull(search);
		assertEquals("shop", ((SearchView) search.getTabControl()).saveState().get("database"));
		assertEquals(saved.getId(), ((SearchView) search.getTabControl()).getConnection().getId());
		DockTabItem sql = window.findTab(t -> t.getTabControl() instanceof SqlQueryTab);
		assertEquals("select name from people", findEditor((SqlQueryTab) sql.getTabControl()).getText());
		assertEquals("shop", ((SqlQueryTab) sql.getTabControl()).getDatabaseName());
	}
}
