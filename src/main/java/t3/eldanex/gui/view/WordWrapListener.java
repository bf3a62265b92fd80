package t3.eldanex.gui.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.docsview.dialogs.DocsDialogBase;

/**
 * Wraps the lines of the dialog's query editor while the checkbox is ticked.
 */
class WordWrapListener extends SelectionAdapter {
    final DocsDialogBase dialog;

    WordWrapListener(DocsDialogBase dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Follows the checkbox state both ways: ticked wraps and unticked unwraps.
        dialog.getSqlEditor().setWordWrap(((Button) e.widget).getSelection());
    }
}
