/*
 * Runs GridFSController operations with the arguments files and fs and watches the outcome through
 * a recording view. The controller reports through the view. await pumps the SWT event loop until
 * onOperationFinished sets the flag, then clears it, so operations are awaited one at a time. A
 * timer re-armed every 100 ms closes any child shell of the test shell so message boxes never
 * stall the loop.
 */
package t3.utils.gridfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import eldanex.gui.ServerFixture;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GridFSControllerTest extends ServerFixture {

	@TempDir
	Path dir;

	private Shell shell;
	/**
	 * Shared by all calls in a test: result holds the last page shown, added every file reported
	 * as uploaded, and finished the completion flag that await consumes.
	 */
	private final RecordingView view = new RecordingView();
	private final GridFSController controller = new GridFSController();

	/** Records what the controller reports. */
	private class RecordingView implements GridFSView {
		FileListResult result;
		final List<StoredFile> added = new ArrayList<>();
		boolean finished;

		/**
		 * getDisplay and getShell return the test shell, whose child shells the message-box closer
		 * watches.
		 */
		public Display getDisplay() { return shell.getDisplay(); }
		public Shell getShell() { return shell; }
		public boolean isDisposed() { return false; }
		public void onProgress(int perCent) { }
		public void onOperationFinished() { finished = true; }
		public void showPage(FileListResult r) { result = r; }
		public void onFileAdded(StoredFile file, boolean isUnique) { added.add(file); }
		public void onFileRemoved(StoredFile file) { }
		public void onFileUpdated(StoredFile file) { }
		public void refreshTable() { }
		public void runSearch() { }
	}

	@BeforeEach
	void setUp() throws Exception {
		openConnection(standInConnection());
		shell = new Shell(Display.getDefault());
		closeMessageBoxes();
	}

	/**
	 * Reschedules itself every 100 ms until the shell is disposed, closing any child shell that
	 * opened in between.
	 */
	private void closeMessageBoxes() {
		if (shell.isDisposed()) {
			return;
		}
		for (Shell box : shell.getShells()) {
			box.close();
		}
		shell.getDisplay().timerExec(100, this::closeMessageBoxes);
	}

	/**
	 * Waits at most ten seconds; display.sleep blocks until the next event when none is queued.
	 * The flag is reset so the next await waits for a new completion.
	 */
	private void await() {
		Display display = shell.getDisplay();
		long end = System.currentTimeMillis() + 10000;
		while (!view.finished && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertTrue(view.finished);
		view.finished = false;
	}

	/**
	 * Searches names from the start with 10 per page and returns the files of the page the
	 * controller shows.
	 */
	private List<StoredFile> find(String name) {
		assertTrue(controller.findByName(connection, "files", "fs", view, name, 0, 10, FileField.NAME, 1));
		await();
		return view.result.files;
	}

	@Test
	void uploadsSearchesRenamesAndEditsMetadata() throws Exception {
		File a = Files.writeString(dir.resolve("alpha.txt"), "first").toFile();
		File b = Files.writeString(dir.resolve("beta.txt"), "second").toFile();
		// Both uploads have been reported through onFileAdded by the time the operation finishes.
		controller.uploadFiles(connection, "files", "fs", view, List.of(a, b), false, false);
		await();
		assertEquals(2, view.added.size());

		// The search ignores case and matches part of a name, so ALP finds alpha.txt only.
		List<StoredFile> found = find("ALP");
		assertEquals(1, found.size());
		StoredFile alpha = found.get(0);
		// The length is the byte count of the content, five for first.
		assertEquals(5, alpha.getLength());

		controller.renameFile(connection, "files", "fs", view, alpha, "gamma.txt");
		await();
		// After the rename the old name finds nothing, while the held alpha object still
		// identifies the file for the metadata update.
		assertTrue(find("alpha").isEmpty());
		assertTrue(controller.updateMetadata(connection, "files", "fs", view, alpha, "{owner: 'ann'}"));
		await();
		assertEquals("ann", find("gamma").get(0).getMetadata().getValue("owner"));
		// updateMetadata returns false for text that does not parse.
		assertFalse(controller.updateMetadata(connection, "files", "fs", view, alpha, "{owner: "));
	}

	@Test
	void lastPageOfABucketHoldingLessThanAPageStartsAtTheFirstFile() throws Exception {
		File a = Files.writeString(dir.resolve("alpha.txt"), "first").toFile();
		controller.uploadFiles(connection, "files", "fs", view, List.of(a), false, false);
		await();

		// -1 asks for the last page; with one file and pages of 10 that page starts at skip 0, not
		// at a negative offset.
		assertTrue(controller.findByName(connection, "files", "fs", view, "alpha", -1, 10, FileField.NAME, 1));
		await();
		assertEquals(0, view.result.skip);
		assertEquals(1, view.result.files.size());
	}
}
