/*
 * Forwards a combo box selection to a ValueTarget, pairing the item fixed at construction with the
 * combo's current selection index.
 */
package t3.eldanex.gui.view;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {
    final Object item;
    final CCombo combo;
    final ValueTarget target;

    ComboSelectionListener(ValueTarget target, Object item, CCombo combo) {
        this.target = target;
        this.item = item;
        this.combo = combo;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The index is read when the event fires, and it is -1 when nothing is selected.
        target.setValue(item, combo.getSelectionIndex());
    }
}
