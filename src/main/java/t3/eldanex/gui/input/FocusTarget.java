package t3.eldanex.gui.input;

import org.eclipse.swt.events.FocusListener;

/**
 * The focus listener a FocusForwarder hands focus-gained events on to.
 */
class FocusTarget {
    /**
     * Set once at construction; there is no way to replace it.
     */
    final FocusListener focusListener;

    FocusTarget(FocusListener focusListener) {
        this.focusListener = focusListener;
    }
}
