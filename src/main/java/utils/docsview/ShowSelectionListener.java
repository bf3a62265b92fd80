/*
 * Relays a widget selection event to the owning results view, which adds a field to its selection;
 * nothing from the event itself is used.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * {@link SelectionAdapter} that adds a field to the selection
 */
class ShowSelectionListener extends SelectionAdapter {

    final AbstractDocumentResultsView owner;

    ShowSelectionListener(AbstractDocumentResultsView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addFieldToSelection();
    }
}
