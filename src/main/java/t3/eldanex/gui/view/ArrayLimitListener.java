package t3.eldanex.gui.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Turns the array limit of the preview on or off and reruns the preview.
 */
class ArrayLimitListener extends SelectionAdapter {
    final SqlMigrationTab owner;

    ArrayLimitListener(SqlMigrationTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The limit text is editable only while the box is checked. The preview reruns either way.
        owner.arrayLimitText.setEnabled(owner.limitArraysCheckbox.getSelection());
        owner.refreshAll();
    }
}
