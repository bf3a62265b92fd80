/*
 * Asks for a target database name in a dialog that validates input with NameValidator. On OK, it
 * assigns the name to each selected table row holding an ImportTarget and then refreshes the
 * viewer.
 */
package t3.utils.export.dialogs;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import app.utils.NameValidator;

class SetTargetDatabaseListener extends SelectionAdapter {

	final CollectionTableView page;

	SetTargetDatabaseListener(CollectionTableView page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		InputDialog id =
				new InputDialog(page.getShell(), "Target Database", "Target Database:", null,
								input -> {
									List errors = NameValidator.validateDatabaseName(input);
									return errors.isEmpty()
										   ? null
										   : String.join("\n", errors);
								});
		if (id.open() == Window.OK) {
			for (TableItem sel : page.table
					.getSelection()) {
				Object data = sel.getData();
				// Rows whose data is not an ImportTarget are logged and skipped, so the remaining
				// selected rows still get the new database.
				if (!(data instanceof ImportTarget)) {
					Logger.warn("data of selected TableItem is not an instance of JSONImportTableEntry\ndata: %s\tdata class: %s", data, data.getClass());
					continue;
				}
				((ImportTarget) data).setDatabase(id.getValue());
			}
			page.viewer.refresh();
		}
	}

}
