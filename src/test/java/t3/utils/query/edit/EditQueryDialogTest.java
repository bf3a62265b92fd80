/*
 * Stores an SQL query in QueryStore.SQL, opens EditQueryDialog on it without blocking, and renames
 * the query through the dialog. The stored entry under the same id must then have the new name,
 * the old text and still the SavedQuery type. Settings go to a temporary config directory that
 * tearDown clears again.
 */
package t3.utils.query.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Instant;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.eldanex.gui.sqltab.SavedQuery;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.gui.NonThemedWidget;
import t3.utils.query.bookmark.dialog.BookmarkSaveState;
import t3.utils.settings.AppSettings;

class EditQueryDialogTest {

	@TempDir
	Path configDir;

	private Shell shell;

	@BeforeEach
	void setUp() {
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
	 * Searches depth-first for the first NonThemedWidget, which is taken as the name field;
	 * returns null when none is found.
	 */
	private static NonThemedWidget nameField(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof NonThemedWidget) {
				return (NonThemedWidget) child;
			}
			if (child instanceof Composite && nameField((Composite) child) != null) {
				return nameField((Composite) child);
			}
		}
		return null;
	}

	@Test
	void savingARenamedSqlQueryReplacesTheStoredOne() {
		SavedQuery query = new SavedQuery("SELECT * FROM orders", Instant.now());
		query.setName("orders");
		query.setParentId(QueryStore.getRootFolderId());
		QueryStore.SQL.save(query);
		// The dialog edits the entry as returned by find, looked up by the saved query's id.
		EditQueryDialog dialog = new EditQueryDialog(shell, QueryStore.SQL.find(query.getId()));
		dialog.setBlockOnOpen(false);
		dialog.open();

		nameField(dialog.getShell()).setText("open orders");
		dialog.okPressed();
		// okPressed may finish through the event loop, so events are pumped until the dialog's
		// shell is gone, for at most 10 000 ms, before the result is read.
		long end = System.currentTimeMillis() + 10_000;
		while (dialog.getShell() != null && !dialog.getShell().isDisposed() && System.currentTimeMillis() < end) {
			if (!Display.getDefault().readAndDispatch()) {
				Display.getDefault().sleep();
			}
		}

		assertEquals(BookmarkSaveState.BOOKMARK_SAVED_AND_CHANGED, dialog.getResult());
		BookmarkItem stored = QueryStore.SQL.find(query.getId());
		assertEquals("open orders", stored.getName());
		assertEquals("SELECT * FROM orders", stored.getText());
		assertTrue(stored instanceof SavedQuery);
	}
}
