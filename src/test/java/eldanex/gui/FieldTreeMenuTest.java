/*
 * Checks that Collection > Field Tree opens a dialog titled after the selected collection, whose
 * button row fits inside the bar's client area.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class FieldTreeMenuTest extends GuiFixture
{
	@Test
	void collectionMenuOpensTheFieldTreeOfTheSelectedCollection()
	{
		openWindow(true);
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "shop", "orders");

		List<String> titles = new ArrayList<>();
		List<String> cutOff = new ArrayList<>();
		// The asserts run straight after the menu selection returns, so the dialog is inspected
		// and closed by this runnable, which is queued to run once the dialog's event loop is
		// going and it is the active shell.
		display.asyncExec(() -> {
			Shell dialog = display.getActiveShell();
			titles.add(dialog.getText());
			Composite bar = button(dialog, "Apply").getParent();
			for (Control control : bar.getChildren()) {
				// A child counts as cut off when its right edge passes the bar's client width. For
				// example, x 300 plus width 90 ends at 390, which is beyond a width of 380.
				if (control.getBounds().x + control.getBounds().width > bar.getClientArea().width) {
					cutOff.add(control.toString());
				}
			}
			dialog.close();
		});
		item(window.getMenuBar(), "Collection", "Field Tree").notifyListeners(SWT.Selection, new Event());
		assertEquals(1, titles.size());
		assertEquals(true, titles.get(0).startsWith("Field tree - "));
		assertEquals(true, titles.get(0).contains("orders"));
		assertEquals(List.of(), cutOff);
	}
}
