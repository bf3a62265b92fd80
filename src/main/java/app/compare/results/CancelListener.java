/*
 * Disables the cancel button and shows "Cancelling..." before asking the tab's comparison runner
 * to cancel, so the button cannot be pressed again while the stop is pending.
 */
package app.compare.results;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Cancel button of the progress page: stops the running comparison.
 */
class CancelListener extends SelectionAdapter {
    final CompareResultsTab tab;

    CancelListener(CompareResultsTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.cancelButton.setEnabled(false);
        tab.statusLabel.setText("Cancelling...");
        tab.comparisonRunner.cancel();
    }
}
