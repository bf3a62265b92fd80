/*
 * Drives a CSV import from the main window: the side panel's Import tool opens a wizard dialog. A
 * task queued with asyncExec beforehand runs from that dialog's event loop. It picks CSV, gives
 * the file, works the mapping table's toggle button and cell editor, and finishes. Values recorded
 * inside the task go into a list that is checked after the tool's listener returns, along with the
 * document stored in the collection.
 */
package t3.utils.export.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eldanex.gui.GuiFixture;
import t3.utils.export.base.ui.options.OptionButton;
import t3.utils.gui.wizard.BaseWizardDialog;

class CsvMappingFromMainWindowTest extends GuiFixture {

	@TempDir
	Path dir;

	@Test
	void importToolOpensTheWizardWhoseCsvMappingRowsAreToggledAndEdited() throws Exception {
		Path file = dir.resolve("abc.csv");
		Files.writeString(file, "a,b,c\n1,2,3\n");
		openWindow(true);
		// The collection must exist and the tree must be reloaded before select can find shop.abc
		// as the import target.
		connection.getDatabase("shop").createCollection("abc");
		window.getSidePanel().getTreeController().reload();
		window.getSidePanel().getTreeController().select(connection, "shop", "abc");
		List<Object> seen = new ArrayList<>();
		// The task is queued before the Import tool fires, so it runs while the opened dialog is
		// pumping events.
		display.asyncExec(() -> {
			BaseWizardDialog dialog = null;
			// The test holds no reference to the dialog, so it is found through the data its shell
			// carries.
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof BaseWizardDialog) {
					dialog = (BaseWizardDialog) shell.getData();
				}
			}
			try {
				ImportWizard wizard = (ImportWizard) dialog.getCurrentPage().getWizard();
				OptionButton csv = controls(wizard.formatPage.getControl(), OptionButton.class).get(ImportType.CSV.ordinal());
				csv.setSelected(true);
				csv.fireSelection();
				dialog.pressNext();
				wizard.filePage.fileText.setText(file.toString());
				dialog.pressNext();
				ExportOptionsPage page = wizard.csvPage;
				Table table = page.mappingTable.getTable();
				// The toggle button starts disabled with no row selected and is enabled once row 0
				// is selected and the selection event has been sent.
				seen.add(page.toggleButton.isEnabled());
				table.setSelection(0);
				table.notifyListeners(SWT.Selection, new Event());
				seen.add(page.toggleButton.isEnabled());
				// Two presses on row 0 put it back in its first state. One press on row 2 then
				// leaves column c out, which is why the imported document holds only a and b.
				page.toggleButton.notifyListeners(SWT.Selection, new Event());
				page.toggleButton.notifyListeners(SWT.Selection, new Event());
				table.setSelection(2);
				page.toggleButton.notifyListeners(SWT.Selection, new Event());
				table.setSelection(1);
				// A double-click on row 1 opens a cell editor, recorded as the third value.
				// Editing is cancelled so row 1 is unchanged before finishing.
				table.notifyListeners(SWT.MouseDoubleClick, new Event());
				seen.add(page.mappingTable.getViewer().isCellEditorActive());
				page.mappingTable.getViewer().cancelEditing();
				dialog.pressFinish();
			} finally {
				// The dialog is closed only if its shell still exists after finishing, so the task
				// never leaves it open.
				if (dialog.getShell() != null) {
					dialog.close();
				}
			}
		});
		// Fires the first item of whichever side-panel toolbar is labelled Import. The asserts
		// below rely on this call returning only after the queued task has closed the dialog.
		for (ToolBar tools : controls(window.getSidePanel(), ToolBar.class)) {
			if (tools.getItem(0).getText().equals("Import")) {
				tools.getItem(0).notifyListeners(SWT.Selection, new Event());
			}
		}

		assertEquals(List.of(false, true, true), seen);
		assertEquals(new Document("a", 1).append("b", 2),
				connection.getDatabase("shop").getCollection("abc").find().projection(new Document("_id", 0)).first());
	}
}
