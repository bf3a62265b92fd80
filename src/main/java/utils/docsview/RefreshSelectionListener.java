/*
 * Relays a widget selection event to the owning results view, which refreshes the selected
 * document; nothing from the event itself is used.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * {@link SelectionAdapter} to refresh selected documents
 */
class RefreshSelectionListener extends SelectionAdapter {

    final AbstractDocumentResultsView owner;

    RefreshSelectionListener(AbstractDocumentResultsView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refreshSelectedDocument();
    }
}
