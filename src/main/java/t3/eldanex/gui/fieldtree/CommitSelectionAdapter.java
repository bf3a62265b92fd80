/*
 * Forwards a widget selection event to the owning ExtractorView's applyChanges, the same action
 * ApplySelectionAdapter triggers; the event is ignored.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommitSelectionAdapter extends SelectionAdapter {

    CommitSelectionAdapter(ExtractorView extractorView) {
        owner = extractorView;
    }
    final ExtractorView owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.applyChanges();
    }
}
