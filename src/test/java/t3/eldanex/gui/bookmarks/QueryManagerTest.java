package t3.eldanex.gui.bookmarks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppEnvironment;
import eldanex.gui.MainWindow;
import t3.eldanex.gui.store.QueryStore;
import t3.model.tree.nodes.BookmarkNode;
import t3.utils.find.FindQuery;
import t3.utils.settings.AppSettings;

class QueryManagerTest {

	@TempDir
	Path configDir;

	private MainWindow window;

	@BeforeEach
	void setUp() {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		window = new MainWindow(Display.getDefault());
		window.open();
	}

	@AfterEach
	void tearDown() {
		AppEnvironment.getLicenseManager().deactivate();
		window.getMainFolder().dispose();
		MainWindow.getShell().dispose();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	@Test
	void queryManagerShowsTheSavedQueriesOfTheStore() {
		FindQuery query = new FindQuery("{\"query\": \"{state: 'open'}\"}");
		query.setName("open orders");
		query.setParentId(QueryStore.getRootFolderId());
		QueryStore.FIND.save(query);
		AppEnvironment.getLicenseManager().setTrial(true);

		window.openQueryManager();

		CustomColorListener manager = (CustomColorListener) window.getMainFolder().getSelectedDTab().getControl();
		BookmarkNode root = manager.view.getContentProvider().getRootNode();
		List<String> names = root.getChildren().stream().map(BookmarkNode::getName).toList();
		assertEquals(List.of("open orders"), names);
		assertTrue(manager.view.hasTree());
	}
}
