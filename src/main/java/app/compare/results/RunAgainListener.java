package app.compare.results;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Run-again button of a restored tab: builds the pages and starts the comparison.
 */
class RunAgainListener extends SelectionAdapter {
    final CompareResultsTab tab;

    RunAgainListener(CompareResultsTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Every press rebuilds the pages; the event itself is not read.
        tab.rebuildPages();
    }
}
