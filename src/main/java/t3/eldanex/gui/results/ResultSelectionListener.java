/*
 * Copies the owner toggle's button selection into the owner's option state on each selection
 * event.
 */
package t3.eldanex.gui.results;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResultSelectionListener extends SelectionAdapter {

    final OptionToggle owner;

    ResultSelectionListener(final OptionToggle owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent se) {
        owner.setOptionSelected(owner.button.getSelection());
    }
}
