package t3.eldanex.gui.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;

/**
 * The overview page of a migration: the controller's units and the buttons that change them.
 */
class ImportPanel extends Composite {
    /**
     * The controller whose units this page shows. The buttons change the units through it.
     */
    final ImportController controller;

    ImportPanel(Composite parent, ImportController controller) {
        super(parent, SWT.NONE);
        this.controller = controller;
        // A compact grid with small margins and even spacing. Children added to this panel lay out
        // in it.
        setLayout(GridLayoutBuilder.compact().margins(8, 5).spacing(5, 5).build());
    }
}
