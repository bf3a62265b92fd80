package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * {@link SelectionAdapter} that adds a field to the selection
 */
class ShowSelectionListener extends SelectionAdapter {

    final DocsViewMenuHandler owner;

    ShowSelectionListener(DocsViewMenuHandler owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addFieldToSelection();
    }
}
