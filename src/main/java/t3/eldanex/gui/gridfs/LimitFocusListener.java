package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.textinput.TextLimits;

/**
 * Puts a usable page size (at most 1000) back into the limit field when it loses the focus.
 */
class LimitFocusListener extends FocusAdapter {

    final GridFsViewTab tab;

    LimitFocusListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Text that is not usable falls back to the last used limit, and 1000 is the upper bound.
        TextLimits.clamp(tab.limitText, tab.lastLimit, 1000);
    }
}
