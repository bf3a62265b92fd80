package app.compare.results;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabLevel;

/**
 * Choosing a result page moves page traversal to the result pages.
 */
class ResultsFolderListener extends SelectionAdapter {
    final CompareResultsTab tab;

    ResultsFolderListener(CompareResultsTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only a plain selection sets the level; a default selection of a page leaves it
        // unchanged.
        tab.tabLevel = TabLevel.RESULTS_TAB;
    }
}
