/*
 * Creates a row-layout composite as a child of the import panel and keeps that panel in a field.
 */
package t3.eldanex.gui.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The button row of an overview page.
 */
class TargetPanelHolder extends Composite {
    final ImportPanel panel;

    TargetPanelHolder(ImportPanel panel) {
        super(panel, SWT.NONE);
        this.panel = panel;
        setLayout(new RowLayout());
    }
}
