/*
 * Drives the GridFS view tab opened from the side panel tree for the files database's default
 * bucket. It lists stored files, uploads a local file, downloads and deletes it, and shows a
 * file's metadata in an edit dialog. Each test starts with alpha.txt in the bucket. Background
 * work is awaited with waitFor, and dialogs are answered by timers that re-arm every 100 ms until
 * the main shell is disposed.
 */
package t3.eldanex.gui.gridfs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;

import app.utils.AppEnvironment;
import eldanex.gui.GuiFixture;
import eldanex.gui.MainWindow;
import eldanex.gui.TreeController;
import t3.utils.gridfs.StoredFile;

class GridFsViewTabTest extends GuiFixture {

	@TempDir
	Path dir;

	@BeforeEach
	void setUp() {
		openWindow(true);
		// GridFSBuckets.create without a bucket name uses the "fs" bucket, whose file records live
		// in fs.files.
		GridFSBuckets.create(connection.getDatabase("files")).uploadFromStream("alpha.txt",
				new ByteArrayInputStream("first".getBytes()));
	}

	@Test
	void bucketMenuOpensTheFilesToUploadDownloadAndDelete() throws Exception {
		GridFsViewTab tab = openBucket();
		Table table = tab.viewer.getTable();
		// Waiting for busy to clear as well keeps the next steps from racing the initial load.
		waitFor(() -> table.getItemCount() == 1 && !tab.busy);

		File upload = Files.writeString(dir.resolve("beta.txt"), "second").toFile();
		window.getController().addFiles(connection, "files", "fs", tab, List.of(upload), false, false);
		waitFor(() -> table.getItemCount() == 2);
		// The new file is row 1, after alpha.txt.
		StoredFile beta = (StoredFile) table.getItem(1).getData();
		assertEquals("beta.txt", beta.getName());

		// Any dialog the save opens is accepted by the re-arming timer.
		answerDialogs();
		Path out = Files.createDirectory(dir.resolve("out"));
		window.getController().saveFiles(connection, "files", "fs", tab, List.of(beta), out.toString());
		// "second" is 6 bytes, so the download is complete once the file reaches that length.
		waitFor(() -> out.resolve("beta.txt").toFile().length() == 6);
		assertEquals("second", Files.readString(out.resolve("beta.txt")));

		table.setSelection(1);
		// Removing row 1 deletes beta.txt, so fs.files then holds only alpha.txt.
		tab.removeSelected();
		waitFor(() -> table.getItemCount() == 1);
		assertEquals("alpha.txt", ((StoredFile) table.getItem(0).getData()).getName());
		assertEquals(1, connection.getDatabase("files").getCollection("fs.files").countDocuments());
	}

	@Test
	void editMetadataShowsTheMetadataAsAJsonDocumentThatUpdateTakes() {
		GridFSBuckets.create(connection.getDatabase("files")).uploadFromStream("beta.txt",
				new ByteArrayInputStream("second".getBytes()), new GridFSUploadOptions().metadata(new Document("owner", "bob")));
		GridFsViewTab tab = openBucket();
		Table table = tab.viewer.getTable();
		waitFor(() -> table.getItemCount() == 2 && !tab.busy);
		table.setSelection(1);
		List<String> shown = new ArrayList<>();
		Shell main = MainWindow.getShell();
		// The first visible dialog is the metadata editor: its text is recorded and its default
		// button pressed. Any later visible dialog is recorded by title and closed, which makes
		// the size check below fail.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				if (main.isDisposed()) {
					return;
				}
				for (Shell dialog : main.getShells()) {
					if (dialog.isVisible() && shown.isEmpty()) {
						shown.add(findEditor(dialog).getText());
						dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
					} else if (dialog.isVisible()) {
						shown.add(dialog.getText());
						dialog.close();
					}
				}
				display.timerExec(100, this);
			}
		});
		item(main.getMenuBar(), "GridFS", "Edit Metadata").notifyListeners(SWT.Selection, new Event());

		assertEquals(1, shown.size(), shown.toString());
		// The editor text must parse as JSON equal to the metadata given at upload.
		assertEquals(new Document("owner", "bob"), Document.parse(shown.get(0)));
	}

	private GridFsViewTab openBucket() {
		AppEnvironment.getLicenseManager().setTrial(true);
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "files", "fs.files");
		// Firing "Open GridFS" on fs.files opens the bucket view, which is then expected to be the
		// selected tab.
		for (MenuItem item : tree.getViewer().getTree().getMenu().getItems()) {
			if (item.getText().equals("Open GridFS")) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
		return (GridFsViewTab) window.getMainFolder().getSelectedDTab().getControl();
	}

	/**
	 * Presses the default button of every visible dialog of the main shell every 100 ms, and stops
	 * once the main shell is disposed.
	 */
	private void answerDialogs() {
		Shell main = MainWindow.getShell();
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				if (main.isDisposed()) {
					return;
				}
				for (Shell dialog : main.getShells()) {
					if (dialog.isVisible() && dialog.getDefaultButton() != null) {
						dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
					}
				}
				display.timerExec(100, this);
			}
		});
	}
}
