/*
 * Tool bar handler for "Reset to default": sets every row to the option the editor's default
 * scheme gives it.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetDefaultListener extends SelectionAdapter {

    final ColorSchemeEditor owner;

    ResetDefaultListener(ColorSchemeEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.resetAllToDefault();
    }
}
