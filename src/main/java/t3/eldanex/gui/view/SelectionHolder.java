package t3.eldanex.gui.view;

import org.eclipse.jface.viewers.TableViewer;

/**
 * A table of datasets whose selected rows can be activated together.
 */
abstract class SelectionHolder {
    final TableViewer viewer;

    SelectionHolder(TableViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Each subclass decides what activating the selected rows does.
     */
    abstract void activateSelection();
}
