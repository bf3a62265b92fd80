/*
 * Tool bar handler for "Set all to none": sets every row of the editor to the NONE preset and
 * refreshes the table.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetNoneListener extends SelectionAdapter {

    final ColorSchemeEditor owner;

    ResetNoneListener(ColorSchemeEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.resetAllToNone();
    }
}
