/*
 * Relays a widget selection event to the owning results view, which copies documents as CSV, with
 * false as the only argument.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * {@link SelectionAdapter} that copies the documents as CSV
 */
class ToggleSelectionListener extends SelectionAdapter {

    final AbstractDocumentResultsView owner;

    ToggleSelectionListener(AbstractDocumentResultsView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyAsCsv(false);
    }
}
