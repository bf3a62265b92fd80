package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * {@link SelectionAdapter} that resets the layout and updates the selected documents
 */
class ApplySelectionListener extends SelectionAdapter {

    final AbstractDocumentResultsView owner;

    ApplySelectionListener(AbstractDocumentResultsView docsView) {
        this.owner = docsView;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Layout is reset before the selection update so the update works on the reset layout.
        owner.resetLayout();
        owner.showUpdateDialog(false);
    }
}
