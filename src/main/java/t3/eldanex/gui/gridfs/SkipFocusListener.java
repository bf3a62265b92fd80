package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.textinput.TextLimits;

/**
 * Puts a usable number back into the skip field when it loses the focus.
 */
class SkipFocusListener extends FocusAdapter {

    final GridFsViewTab tab;

    SkipFocusListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Only the effect on the field matters; the parsed value is dropped.
        TextLimits.parseOrDefault(tab.skipText, tab.lastSkip);
    }
}
