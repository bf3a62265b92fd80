/*
 * Selection handler that calls reload on the tab held by its CycleException owner whenever the
 * widget is selected.
 */
package app.compare.results;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {
    final CycleException owner;

    ReloadSelectionListener(CycleException cycleException) {
        this.owner = cycleException;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.tab.reload();
    }
}
