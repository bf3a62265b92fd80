/*
 * Relays only focus-gained events from a widget to the focus listener that the given FocusTarget
 * holds.
 */
package t3.eldanex.gui.input;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusForwarder extends FocusAdapter {
    final FocusTarget target;

    FocusForwarder(FocusTarget t) {
        target = t;
    }

    @Override
    public void focusGained(FocusEvent e) {
        target.focusListener.focusGained(e);
    }
}
