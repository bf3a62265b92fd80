/*
 * Forwards a widget selection event to the owning ExtractorView by calling its clearSelection
 * method; the event itself is ignored.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionAdapter extends SelectionAdapter {

    ClearSelectionAdapter(ExtractorView extractorView) {
        owner = extractorView;
    }
    final ExtractorView owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.clearSelection();
    }
}
