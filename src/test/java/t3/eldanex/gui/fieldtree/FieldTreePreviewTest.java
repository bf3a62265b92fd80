/*
 * Opens the Field Tree dialog from the Collection menu for shop.orders and ticks one field. It
 * checks that the selected preview tab is titled with the collection path and shows the ticked
 * field as JSON.
 */
package t3.eldanex.gui.fieldtree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

import eldanex.gui.GuiFixture;
import t3.utils.editor.json.JsonEditor;

class FieldTreePreviewTest extends GuiFixture {

	@Test
	void tickedFieldsShowAsJsonInTheSourceTab() {
		openWindow(true);
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen").append("qty", 2));
		window.getSidePanel().getTreeController().reload();
		window.selectCollection(connection, "shop", "orders");

		List<String> seen = new ArrayList<>();
		// The menu call does not return while the dialog is open, so this asyncExec runs inside
		// it. It waits for the scan, ticks "qty" and records the tab, then closes the shell so the
		// call returns.
		display.asyncExec(() -> {
			ExtractorView view = ((ExtractorDialog)display.getActiveShell().getData()).view;
			waitFor(() -> !view.rootDocument.getChildren().isEmpty());
			view.checkedItems.setCheckedState(view.rootDocument.resolvePathString("qty"), true);
			JsonEditor preview = (JsonEditor)view.tabFolder.getSelection().getControl();
			waitFor(() -> preview.getText().contains("qty"));
			seen.add(view.tabFolder.getSelection().getText());
			seen.add(preview.getText());
			view.getShell().close();
		});
		item(window.getMenuBar(), "Collection", "Field Tree").notifyListeners(SWT.Selection, new Event());
		// Expected: the connection, database and collection path as the title, and the toJson form
		// of the one ticked field plus a trailing newline.
		assertEquals(List.of("local > shop > orders", ExtractorView.toJson(new Document("qty", 2)) + "\n"), seen);
	}
}
