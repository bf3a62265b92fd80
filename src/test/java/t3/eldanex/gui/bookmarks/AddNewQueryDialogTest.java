/*
 * Opens the new-query dialog without blocking, presses OK, and checks that the default find query
 * is stored in the root folder under the name "New query" with an empty filter. Each test points
 * the settings at its own temporary config directory, so each run starts from an empty store.
 */
package t3.eldanex.gui.bookmarks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.eldanex.gui.queries.QueryStores;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.find.FindQuery;
import t3.utils.settings.AppSettings;

class AddNewQueryDialogTest {

	@TempDir
	Path configDir;

	private Shell shell;

	@BeforeEach
	void setUp() {
		// The property is set before reset() so that the reset settings see the temporary
		// directory.
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
		// The property is cleared and the settings reset again, so later tests do not inherit this
		// directory.
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	@Test
	void saveStoresTheNewFindQueryInTheChosenFolder() {
		AddNewQueryDialog dialog = new AddNewQueryDialog(shell, QueryStores.defaultContext().newQuery());
		dialog.setBlockOnOpen(false);
		dialog.open();

		dialog.okPressed();
		// The shell may close later through the event loop. Events are pumped until it is disposed
		// or 10 seconds pass, and sleep() avoids busy spinning while the queue is empty.
		long end = System.currentTimeMillis() + 10_000;
		while (dialog.getShell() != null && !dialog.getShell().isDisposed() && System.currentTimeMillis() < end) {
			if (!Display.getDefault().readAndDispatch()) {
				Display.getDefault().sleep();
			}
		}

		assertTrue(dialog.getShell() == null || dialog.getShell().isDisposed());
		BookmarkItem saved = QueryStore.FIND.findResource("New query", QueryStore.getRootFolderId());
		assertNotNull(saved);
		assertEquals(dialog.getSavedQuery().getId(), saved.getId());
		// Whitespace is stripped so the check holds however the stored filter is formatted.
		assertEquals("{}", ((FindQuery) saved).getQuery().replaceAll("\\s", ""));
	}
}
