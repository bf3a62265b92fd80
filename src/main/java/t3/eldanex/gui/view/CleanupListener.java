package t3.eldanex.gui.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the datasets no field or join uses any more.
 */
class CleanupListener extends SelectionAdapter {
    /**
     * The tab whose unused datasets are removed when this is selected.
     */
    final SqlMigrationTab owner;

    CleanupListener(SqlMigrationTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.resetDatasets();
    }
}
