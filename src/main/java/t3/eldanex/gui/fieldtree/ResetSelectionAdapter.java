/*
 * Forwards a widget selection event to the owning ExtractorView by calling its reset method; the
 * event is ignored.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionAdapter extends SelectionAdapter {

    ResetSelectionAdapter(ExtractorView extractorView) {
        owner = extractorView;
    }
    final ExtractorView owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.reset();
    }
}
