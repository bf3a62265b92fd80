/*
 * Builds the saved-query tree from a temporary configuration directory. A query saved into a
 * folder appears under that folder, a history entry does not appear at the root, and after a new
 * query is saved, refreshAndSelect rebuilds the tree and selects the new leaf.
 */
package t3.model.tree.nodes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.eldanex.gui.store.QueryFolder;
import t3.eldanex.gui.store.QueryStore;
import t3.sharing.QuickShareInvite;
import t3.utils.find.FindQuery;
import t3.utils.settings.AppSettings;

class NodeContentProviderTest {

	@TempDir
	Path configDir;
	private Shell shell;

	@BeforeEach
	void setUp() {
		// Points AppSettings at a fresh temporary directory and resets it, so each test reads and
		// writes its own configuration; tearDown clears the property and resets again.
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	/**
	 * Builds a find query with an empty filter under the given parent folder id, which may be
	 * null.
	 */
	private static FindQuery query(String name, java.util.UUID folder) {
		FindQuery query = new FindQuery("{\"query\": \"{}\"}");
		query.setName(name);
		query.setParentId(folder);
		return query;
	}

	@Test
	void treeShowsSavedQueriesInTheirFoldersAndSelectsANewOne() {
		QueryFolder reports = new QueryFolder("Reports", Instant.now());
		// Giving the folder the root folder id as parent makes it a direct child of the tree's
		// root node.
		reports.setParentId(QueryStore.getRootFolderId());
		QueryStore.saveFolder(reports, false);
		QueryStore.FIND.save(query("open orders", reports.getId()));
		QueryStore.FIND.addHistory(query("ran once", null));

		TreeViewer viewer = new TreeViewer(shell);
		NodeContentProvider provider = new NodeContentProvider(null, viewer, QuickShareInvite.BOOKMARK);
		provider.init(true, null);

		BookmarkNode root = provider.getRootNode();
		assertEquals(List.of("Reports"), root.getChildren().stream().map(BookmarkNode::getName).toList());
		assertEquals(List.of("open orders"),
				root.getChildren().get(0).getChildren().stream().map(BookmarkNode::getName).toList());

		FindQuery added = query("new one", QueryStore.getRootFolderId());
		QueryStore.FIND.save(added);
		// Selection goes by the query's id string; the new leaf sits directly under the root,
		// beside Reports.
		provider.refreshAndSelect(List.of(added.getId().toString()));

		BookmarkLeaf selected = (BookmarkLeaf) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		assertEquals("new one", selected.getName());
	}
}
