/*
 * Tests the dialogs of QueryBookmarkUtils.addQueryFolder by answering them from a display timer
 * that re-arms every 100 ms while the call runs its modal loops. The first test checks that a name
 * already taken under the history folder brings a warning and a second prompt. The others check
 * that cancelling, or a store that cannot write, reports exactly once that no folder was made.
 */
package t3.utils.bookmarks.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import eldanex.gui.ConfigFixture;
import t3.eldanex.gui.store.QueryFolder;
import t3.eldanex.gui.store.QueryStore;
import t3.sharing.model.Resource;
import t3.sharing.model.tree.BookmarkNode;
import t3.sharing.model.tree.HistoryRootNode;
import t3.sharing.model.tree.TreeNode;

class QueryBookmarkUtilsTest extends ConfigFixture {

	@Test
	void aFolderNameTakenInTheHistoryFolderIsWarnedAboutAndAskedForAgain() {
		QueryFolder reports = new QueryFolder("Reports", Instant.now());
		reports.setParentId(QueryStore.getHistoryFolderId());
		assertTrue(QueryStore.saveFolder(reports, false));
		Shell shell = new Shell(display);
		// " reports " differs from the existing "Reports" in case and spacing yet is still warned
		// about; "Monthly" answers the second prompt.
		List<String> answers = new ArrayList<>(List.of(" reports ", "Monthly"));
		List<String> warnings = new ArrayList<>();
		List<Object> result = new ArrayList<>();
		// A one-element array lets the lambda reschedule itself, which a local variable still
		// being initialised cannot.
		Runnable[] answer = new Runnable[1];
		answer[0] = () -> {
			Shell dialog = display.getActiveShell();
			if (dialog != null && dialog != shell) {
				// A dialog with a Text is the name prompt; one without is the warning, and its
				// title is recorded.
				Text text = (Text) find(dialog, c -> c instanceof Text);
				if (text != null) {
					text.setText(answers.remove(0));
				} else {
					warnings.add(dialog.getText());
				}
				dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
			}
			display.timerExec(100, answer[0]);
		};
		display.timerExec(100, answer[0]);

		QueryBookmarkUtils.addQueryFolder(new HistoryRootNode(), shell, (made, folder) -> {
			result.add(made);
			result.add(folder);
		});
		// A negative delay cancels the pending timer.
		display.timerExec(-1, answer[0]);
		shell.dispose();

		assertEquals(List.of("Duplicate folder name"), warnings);
		assertEquals(true, result.get(0));
		assertEquals("Monthly", ((QueryFolder) result.get(1)).getName());
		// Both folders end up as children of the history folder.
		assertEquals(List.of("Monthly", "Reports"),
				QueryStore.folderTree.getChildren(QueryStore.getHistoryFolderId()).stream().map(QueryFolder::getName).toList());
	}

	@Test
	void cancellingTheNameOfAFolderForAHistoryNodeIsToldOnceThatNoneWasMade() {
		assertEquals(List.of("false null"), addFolder(new HistoryRootNode(), null));
	}

	@Test
	void cancellingTheNameOfAFolderForABookmarkNodeIsToldOnceThatNoneWasMade() {
		Resource query = new Resource(null, new Resource.Metadata(QueryStore.getRootFolderId().toString(), null));
		// The cast makes the lambda a BookmarkNode whose single method returns a resource placed
		// in the root folder.
		assertEquals(List.of("false null"), addFolder((BookmarkNode) () -> query, null));
	}

	@Test
	void aFolderTheStoreCouldNotWriteIsToldAsNotMade() throws IOException {
		// A directory at queries.json.tmp in the config directory keeps the store from writing
		// there, so saving the folder fails.
		Files.createDirectories(configDir.resolve("queries.json.tmp"));
		assertEquals(List.of("false null"), addFolder(new HistoryRootNode(), "Monthly"));
	}

	/**
	 * What the folder prompt tells, answered with the name, or cancelled when it is null.
	 */
	private List<String> addFolder(TreeNode node, String name) {
		Shell shell = new Shell(display);
		List<String> told = new ArrayList<>();
		Runnable[] answer = new Runnable[1];
		answer[0] = () -> {
			Shell dialog = display.getActiveShell();
			// A null name cancels by closing the prompt; otherwise the name is typed and the
			// default button pressed.
			if (dialog != null && dialog != shell && name == null) {
				dialog.close();
			} else if (dialog != null && dialog != shell) {
				((Text) find(dialog, c -> c instanceof Text)).setText(name);
				dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
			}
			display.timerExec(100, answer[0]);
		};
		display.timerExec(100, answer[0]);
		QueryBookmarkUtils.addQueryFolder(node, shell, (made, folder) -> told.add(made + " " + folder));
		display.timerExec(-1, answer[0]);
		return told;
	}
}
