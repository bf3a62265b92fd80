/*
 * Tests QueryStore's per-kind sections (FIND, AGGREGATION, SQL, SCRIPT), its folders and its
 * history against a temporary configuration folder. setUp and tearDown point the settings at that
 * folder and reset both settings and store. A reset in the middle of a test is followed by reads
 * that must still find what was saved before it. The last test writes broken JSON at the store's
 * file name to check that a backup copy is kept.
 */
package t3.eldanex.gui.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.eldanex.gui.input.ScriptBookmark;
import t3.eldanex.gui.results.Bookmark;
import t3.eldanex.gui.sqltab.SavedQuery;
import t3.resources.ItemKind;
import t3.utils.find.FindQuery;
import t3.utils.query.bookmark.dialog.BookmarkSaveState;
import t3.utils.settings.AppSettings;

class QueryStoreTest {

	@TempDir
	Path configDir;

	@BeforeEach
	void setUp() {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		// The store is reset after the settings, so it starts over with the temporary folder in
		// place.
		QueryStore.reset();
	}

	@AfterEach
	void tearDown() {
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
		QueryStore.reset();
	}

	/**
	 * Builds a find query with skip 0 and limit 5 in the root folder; the filter is placed between
	 * quotes as is, so the filters passed here use single quotes only.
	 */
	private static FindQuery find(String name, String filter) {
		FindQuery query = new FindQuery("{\"query\": \"" + filter + "\", \"skip\": \"0\", \"limit\": \"5\"}");
		query.setName(name);
		query.setParentId(QueryStore.getRootFolderId());
		return query;
	}

	@Test
	void savedQueriesAndFoldersSurviveARestart() {
		QueryFolder folder = new QueryFolder("Reports", Instant.now());
		folder.setParentId(QueryStore.getRootFolderId());
		assertTrue(QueryStore.saveFolder(folder, false));
		FindQuery query = find("open orders", "{state: 'open'}");
		query.setParentId(folder.getId());
		QueryStore.FIND.save(query);

		QueryStore.reset();

		FindQuery read = (FindQuery) QueryStore.FIND.find(query.getId());
		assertEquals("open orders", read.getName());
		assertEquals("{state: 'open'}", read.getQuery());
		// The limit stored as the string "5" comes back as the number 5.
		assertEquals(5, read.getLimit());
		assertEquals(List.of("Reports"),
				QueryStore.folderTree.getChildren(QueryStore.getRootFolderId()).stream().map(QueryFolder::getName).toList());
		// The query was saved under FIND only, so the SQL section doesn't hold its id.
		assertFalse(QueryStore.SQL.contains(query.getId()));
	}

	@Test
	void aggregationAndSqlQueriesComeBackAsTheKindsTheirEditorsTake() {
		Bookmark aggregation = new Bookmark("db.orders.aggregate([{$match: {state: 'open'}}])", Instant.now());
		aggregation.setName("open orders");
		QueryStore.AGGREGATION.save(aggregation);
		QueryStore.SQL.save(new SavedQuery("SELECT * FROM orders", Instant.now()));

		QueryStore.reset();

		BookmarkItem read = QueryStore.AGGREGATION.find(aggregation.getId());
		assertTrue(read instanceof Bookmark);
		// toString returns the pipeline text unchanged.
		assertEquals("db.orders.aggregate([{$match: {state: 'open'}}])", read.toString());
		assertEquals("aggregation query", read.getDescriptor().toString());
		assertTrue(QueryStore.SQL.getItems().get(0) instanceof SavedQuery);
		// The script bookmark is saved after the first reset and checked after a second one.
		QueryStore.SCRIPT.save(new ScriptBookmark("db.orders.find()", Instant.now()));
		QueryStore.reset();
		assertTrue(QueryStore.SCRIPT.getItems().get(0) instanceof ScriptBookmark);
	}

	@Test
	void nameLongerThan125CharactersIsRefused() {
		// 125 characters is still accepted, so the limit includes 125.
		QueryStore.FIND.save(find("a".repeat(125), "{}"));
		assertThrows(IllegalArgumentException.class, () -> QueryStore.FIND.save(find("a".repeat(126), "{}")));
	}

	@Test
	void nameClashIsFoundInTheSameFolderOnlyAndIgnoresCase() {
		QueryStore.FIND.save(find("Open Orders", "{}"));

		// The lookup ignores case, but it only finds the query in the folder and section where it
		// was saved.
		assertEquals("Open Orders", QueryStore.FIND.findResource("open orders", QueryStore.getRootFolderId()).getName());
		assertNull(QueryStore.FIND.findResource("open orders", QueryStore.getHistoryFolderId()));
		assertNull(QueryStore.SQL.findResource("open orders", QueryStore.getRootFolderId()));
	}

	@Test
	void editReplacesTheOriginalAndAnUnchangedEditIsNotSaved() {
		FindQuery original = find("q", "{a: 1}");
		QueryStore.FIND.save(original);

		// Saving an edit with the same content returns BOOKMARK_NOT_SAVED; a changed filter
		// returns BOOKMARK_SAVED_AND_CHANGED and replaces the original instead of adding a second
		// item.
		assertEquals(BookmarkSaveState.BOOKMARK_NOT_SAVED, QueryStore.FIND.save(original, find("q", "{a: 1}")));
		assertEquals(BookmarkSaveState.BOOKMARK_SAVED_AND_CHANGED, QueryStore.FIND.save(original, find("q", "{a: 2}")));
		assertEquals(1, QueryStore.FIND.getItems().size());
		assertEquals("{a: 2}", ((FindQuery) QueryStore.FIND.getItems().get(0)).getQuery());
	}

	@Test
	void removingAFolderRemovesItsSubfoldersAndTheirQueries() {
		QueryFolder outer = new QueryFolder("outer", Instant.now());
		QueryFolder inner = new QueryFolder("inner", Instant.now());
		inner.setParentId(outer.getId());
		QueryStore.saveFolder(outer, false);
		QueryStore.saveFolder(inner, false);
		FindQuery query = find("deep", "{}");
		query.setParentId(inner.getId());
		QueryStore.FIND.save(query);

		// Removing "outer" also removes "inner" and the query saved inside "inner".
		assertTrue(QueryStore.removeAll(List.of(outer)));

		assertNull(QueryStore.getFolder(inner.getId()));
		assertFalse(QueryStore.FIND.contains(query.getId()));
	}

	@Test
	void historyIsNewestFirstAndApartFromSavedQueries() throws InterruptedException {
		QueryStore.FIND.save(find("saved", "{}"));
		QueryStore.FIND.addHistory(new FindQuery("{\"query\": \"{n: 1}\"}"));
		// Waits a few milliseconds so that the second entry is strictly newer than the first.
		Thread.sleep(5);
		QueryStore.FIND.addHistory(new FindQuery("{\"query\": \"{n: 2}\"}"));
		// An SQL history entry checks that clearing FIND history leaves other sections alone.
		QueryStore.SQL.addHistory(new BookmarkItem(ItemKind.SQL_QUERY, "select 1"));

		assertEquals(List.of("{n: 2}", "{n: 1}"),
				QueryStore.FIND.getHistory().stream().map(q -> ((FindQuery) q).getQuery()).toList());
		// History entries aren't counted among the saved items.
		assertEquals(1, QueryStore.FIND.getItems().size());

		QueryStore.FIND.clearHistory();
		assertTrue(QueryStore.FIND.getHistory().isEmpty());
		assertEquals(1, QueryStore.SQL.getHistory().size());
	}

	@Test
	void unreadableStoreIsKeptAsACopyWhenTheNextSaveReplacesIt() throws IOException {
		// Broken JSON is written at the store's file name before anything is saved.
		Files.writeString(configDir.resolve(QueryStore.FILE_NAME), "{not json");

		QueryStore.FIND.save(find("q", "{}"));

		List<Path> copies;
		try (Stream<Path> files = Files.list(configDir)) {
			// Copies are named "queries.json.<digits>.bak"; exactly one must exist, holding the
			// broken text unchanged.
			copies = files.filter(f -> f.getFileName().toString().matches("queries\\.json\\.\\d+\\.bak")).toList();
		}
		assertEquals(1, copies.size());
		assertEquals("{not json", Files.readString(copies.get(0)));
	}
}
