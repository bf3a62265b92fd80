/*
 * Asks for a target collection name and applies it to every import unit of the panel's controller,
 * then refreshes the units viewer so the new target shows. The input validator splits the text
 * into names with NameValidator and returns them joined by newlines as the error message, so the
 * input is accepted only when no names come back. Cancelling changes nothing.
 */
package t3.eldanex.gui.view;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.NameValidator;
import t3.utils.mapping.MigrationUnit;

class TargetCollectionListener extends SelectionAdapter {
    final TargetPanelHolder owner;

    TargetCollectionListener(TargetPanelHolder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        InputDialog dialog = new InputDialog(owner.panel.getShell(), "Target Collection",
                "Target Collection:", null, s -> {
                    List names = NameValidator.splitNames(s);
                    return names.isEmpty() ? null : String.join("\n", names);
                });
        if (dialog.open() == InputDialog.OK) {
            // Every unit receives the same value, replacing any target it had before.
            for (MigrationUnit unit : (List<MigrationUnit>) owner.panel.controller.getImportUnits()) {
                unit.setTargetCollection(dialog.getValue());
            }
            owner.panel.controller.unitsViewer.refresh();
        }
    }
}
