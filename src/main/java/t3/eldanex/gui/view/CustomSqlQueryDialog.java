/*
 * Dialog for entering a custom SQL query that becomes a new import unit. On OK the controller
 * validates the query asynchronously. When validation completes, the work moves to the display
 * thread: a unit is built from the SQL, added to the controller's unit list, the units viewer is
 * refreshed and the controller state is updated, and then the dialog closes. The button bar gets a
 * word-wrap checkbox before the Add and Cancel buttons.
 */
package t3.eldanex.gui.view;

import java.util.Collections;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AsyncCallbacks;
import t3.utils.docsview.dialogs.DocsDialogBase;
import t3.utils.editor.JsonEditorSettings;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mapping.MigrationUnit;
import t3.utils.widgets.DisplayDpi;

class CustomSqlQueryDialog extends DocsDialogBase {
    final ImportController controller;

    CustomSqlQueryDialog(ImportController controller, Shell parentShell, String initialValue, JsonEditorSettings settings, boolean readOnly, String helpUrl) {
        super(parentShell, initialValue, settings, readOnly, helpUrl);
        this.controller = controller;
    }

    @Override
    protected void okPressed() {
        // The query is trimmed so that surrounding whitespace reaches neither validation nor the
        // unit.
        String sql = this.sqlEditor.getText().trim();
        // The query goes in as the only element of the second list, with an empty first list. On
        // success the UI work is queued through DisplayDpi, and validation failures go to
        // Logger.error with the dialog left open.
        AsyncCallbacks.attach(this.controller.validate(Collections.emptyList(), Collections.singletonList(sql)), t -> DisplayDpi.runInDisplay(this.controller, () -> {
            try {
                MigrationUnit unit = this.controller.createUnit(sql);
                this.controller.unitList.add(unit);
                this.controller.unitsViewer.refresh();
                this.controller.updateState();
                this.close();
            } catch (Exception e) {
                MessageDialogs.showError(this.getShell(), "Error while setting up import unit", e);
            }

        }), Logger::error);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        GridLayout layout = (GridLayout) parent.getLayout();
        // Adds one grid column so the extra checkbox fits in the button bar.
        ++layout.numColumns;
        this.wordWrapButton = new Button(parent, SWT.CHECK);
        this.wordWrapButton.setText("Enable word wrap");
        this.wordWrapButton.addSelectionListener(new WordWrapListener(this));
        this.wordWrapButton.setSelection(this.sqlEditor.isWordWrap());
        this.addSpacer(parent);
        this.addButton = this.createButton(parent, IDialogConstants.OK_ID, "Add", true);
        // In read-only mode the Add button is still shown but is disabled.
        if (this.readOnly) {
            this.addButton.setEnabled(false);
        }

        this.createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    public String getSettingsKey() {
        return "CustomSqlQueryDialog";
    }
}
