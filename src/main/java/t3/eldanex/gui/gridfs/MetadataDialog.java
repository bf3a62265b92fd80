/*
 * Metadata editor dialog that adds a third button. The button closes the dialog with its own
 * return code, so the caller can tell removal apart from OK and Cancel.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.jsoneditor.DialogHelper;

/**
 * Edits the metadata of a file as JSON; "Remove Metadata" closes it with return code 3.
 */
class MetadataDialog extends DialogHelper {

    static final int REMOVE_ID = 3;

    MetadataDialog(Shell parent, int startLine, int startColumn) {
        super(parent, startLine, startColumn);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The Remove button is created before the base buttons.
        createButton(parent, REMOVE_ID, "Remove Metadata", false);
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == REMOVE_ID) {
            // The return code is set before close, so the caller reads 3. The base handling is
            // skipped for this button.
            setReturnCode(REMOVE_ID);
            close();
            return;
        }
        super.buttonPressed(buttonId);
    }
}
