/*
 * Forwards a widget selection event to the owning ExtractorView by calling its discard method; the
 * event is ignored.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DiscardSelectionAdapter extends SelectionAdapter {

    DiscardSelectionAdapter(ExtractorView extractorView) {
        owner = extractorView;
    }
    final ExtractorView owner;
    @Override
    public void widgetSelected(SelectionEvent ev) { owner.discard(); }
}
