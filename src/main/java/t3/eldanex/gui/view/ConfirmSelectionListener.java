/*
 * Runs the import controller's confirm step whenever the widget it listens to is selected,
 * reaching the controller through the panel's controller reference.
 */
package t3.eldanex.gui.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConfirmSelectionListener extends SelectionAdapter {
    final ImportController controller;
    final ImportPanel panel;

    ConfirmSelectionListener(ImportPanel panel, ImportController controller) {
        this.panel = panel;
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.controller.confirm();
    }
}
