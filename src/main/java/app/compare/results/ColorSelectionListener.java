package app.compare.results;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.TabLevel;

/**
 * Focus in the overview table moves page traversal to the result pages.
 */
class ColorSelectionListener extends FocusAdapter {
    final CompareResultsTab tab;

    ColorSelectionListener(CompareResultsTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Only set when focus is gained; nothing here resets it when the table loses focus.
        tab.tabLevel = TabLevel.RESULTS_TAB;
    }
}
