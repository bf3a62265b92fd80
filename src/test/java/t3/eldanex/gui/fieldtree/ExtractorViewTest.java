/*
 * Exercises ExtractorView over a two-document sample: scanning field types, ticking and projecting
 * fields, unwinding an array into rows, adding and naming an array, and reordering fields by drag.
 * In these tests runToolbarAction reverts the last edit and redo() reapplies it, so each edit is
 * checked, reverted and redone. The last test opens the full dialog and checks that a commit
 * survives a discard.
 */
package t3.eldanex.gui.fieldtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.document.DocumentArray;
import eldanex.gui.ServerFixture;

class ExtractorViewTest extends ServerFixture {

	Shell shell;
	ExtractorView view;

	@BeforeEach
	void setUp() throws Exception {
		openConnection(standInConnection());
		// "a" is an int in one document and a string in the other, "b" holds different subfields,
		// and only the first document has an array.
		connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
			new Document("_id", 1).append("a", 1).append("b", new Document("c", "x")).append("arr", List.of(1, 2)),
			new Document("_id", 2).append("a", "s").append("b", new Document("d", 1))));
		shell = new Shell(Display.getDefault());
		view = new ExtractorView(shell, new CollectionTreeNode(UUID.randomUUID(), "shop", "orders"), connection, new ScanSettings());
		// Reading and showing the sample here fills the field tree before each test.
		view.showSample(view.readSample(view.fieldTreeJob));
	}

	@Test
	void scanTickPreviewAndUndoRedo() {
		// Two types are recorded for "a", one per document.
		assertEquals(2, view.typeStatistics.getFieldTypes().get("a").size());
		view.checkedItems.setCheckedState(view.rootDocument.resolvePathString("b"), true);
		assertEquals(List.of("b"), view.getCheckedPaths());
		// Projecting the first document on "b" keeps its whole subdocument.
		assertEquals(new Document("b", new Document("c", "x")), ExtractorView.project(view.sample.get(0), view.getCheckedPaths()));
		view.runToolbarAction();
		assertEquals(List.of(), view.getCheckedPaths());
		view.redo();
		assertEquals(List.of("b"), view.getCheckedPaths());
		// Once "b.d" is unticked, "b" is no longer wholly ticked, so after revert, redo and
		// refresh the checked paths list only the remaining leaf "b.c".
		view.checkedItems.setCheckedState(view.rootDocument.resolvePathString("b.d"), false);
		view.runToolbarAction();
		view.redo();
		view.refresh();
		assertEquals(List.of("b.c"), view.getCheckedPaths());
	}

	@Test
	void unwoundArrayGivesOneRowPerElement() {
		view.checkedItems.setCheckedState(view.rootDocument.resolvePathString("a"), true);
		// "arr" is the selected array to unwind, and the ticked "a" is repeated on each row.
		view.fieldTreeViewer.setSelection(new StructuredSelection(view.rootDocument.resolvePathString("arr")));
		view.unwindSelectedArray();
		// The first document's array [1, 2] gives two rows, each with "a" and one element under
		// extractedValue.
		assertEquals(List.of(new Document("a", 1).append("extractedValue", 1), new Document("a", 1).append("extractedValue", 2)),
			view.rows(view.sample.get(0), view.getCheckedPaths()));
		assertEquals("Integer (auto-generated)", view.unwindViewer.getTree().getItem(0).getItem(0).getText(1));
		view.runToolbarAction();
		// Reverting the unwind empties fieldNodeArrays.
		assertTrue(view.fieldNodeArrays.isEmpty());
	}

	@Test
	void addedArrayIsNamedAndTheNamingCanBeUndone() {
		view.addArray();
		// The new array is found under the empty path before it is named.
		DocumentArray array = (DocumentArray)view.rootDocument.resolvePathString("");
		new CellEditorContext(view, view.fieldTreeViewer).setValue(array, "items");
		assertTrue(view.tempArrayPaths.contains("items"));
		assertNotNull(view.rootDocument.resolvePathString("items"));
		view.runToolbarAction();
		assertNull(view.rootDocument.resolvePathString("items"));
		view.redo();
		assertNotNull(view.rootDocument.resolvePathString("items"));
		// An empty name takes "items" away: reverting brings it back and redo removes it again.
		new CellEditorContext(view, view.fieldTreeViewer).setValue(view.rootDocument.resolvePathString("items"), "");
		view.runToolbarAction();
		assertNotNull(view.rootDocument.resolvePathString("items"));
		view.redo();
		assertNull(view.rootDocument.resolvePathString("items"));
	}

	@Test
	void droppedFieldsMoveInFrontOfTheTarget() {
		view.checkedItems.setCheckedState(view.rootDocument.resolvePathString("a"), true);
		view.checkedItems.setCheckedState(view.rootDocument.resolvePathString("b"), true);
		view.fieldTreeViewer.setSelection(new StructuredSelection(view.rootDocument.resolvePathString("b")));
		// draggedFields is set directly, as a drag start would set it.
		view.draggedFields = view.getSelectedFields();
		// Dropping "b" onto "a" moves it in front, and reverting restores the order a, b.
		assertTrue(view.moveDraggedFields(view.rootDocument.resolvePathString("a")));
		assertEquals(List.of("b", "a"), view.getCheckedPaths());
		view.runToolbarAction();
		assertEquals(List.of("a", "b"), view.getCheckedPaths());
	}

	@Test
	void committedFieldsAreKeptWhenTheDialogIsDiscarded() {
		ExtractorDialog dialog = new ExtractorDialog(shell, new CollectionTreeNode(UUID.randomUUID(), "shop", "orders"), connection, new ScanSettings());
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The dialog loads its sample in the background, so the event loop is pumped until the
		// root has fields or 10 seconds pass.
		long deadline = System.currentTimeMillis() + 10000;
		while (dialog.view.rootDocument.getChildren().isEmpty() && System.currentTimeMillis() < deadline) {
			if (!Display.getDefault().readAndDispatch()) {
				Display.getDefault().sleep();
			}
		}
		dialog.view.checkedItems.setCheckedState(dialog.view.rootDocument.resolvePathString("a"), true);
		press(dialog.getShell(), "Commit");
		dialog.view.checkedItems.setCheckedState(dialog.view.rootDocument.resolvePathString("b"), true);
		// Discard closes the dialog, yet the commit made before it, with only "a", is still
		// reported as applied; the later tick of "b" is dropped.
		press(dialog.getShell(), "Discard");
		assertNull(dialog.getShell());
		assertTrue(dialog.applied);
		assertEquals(List.of("a"), dialog.checkedPaths);
	}

	/**
	 * Walks the controls depth first and sends Selection to every button with this label. It stops
	 * once the parent is disposed, since a press may close the dialog.
	 */
	private static void press(Composite parent, String text) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Button && text.equals(((Button)control).getText())) {
				control.notifyListeners(SWT.Selection, new Event());
			} else if (control instanceof Composite && !control.isDisposed()) {
				press((Composite)control, text);
			}
			if (parent.isDisposed()) {
				return;
			}
		}
	}
}
