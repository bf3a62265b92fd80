package t3.eldanex.gui.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Records whether the new dataset tab or the reuse tab is chosen.
 */
class TabChangeListener extends SelectionAdapter {
    final NewOrReuseDialog dialog;

    TabChangeListener(NewOrReuseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reads the selection after the change, so newDataset is true only while the new dataset
        // tab is showing.
        dialog.newDataset = dialog.tabFolder.getSelection() == dialog.newDatasetTab;
    }
}
