/*
 * Forwards a widget selection event to the owning ExtractorView by calling its applyChanges
 * method; the event itself is ignored.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionAdapter extends SelectionAdapter {

    ApplySelectionAdapter(ExtractorView extractorView) {
        owner = extractorView;
    }
    final ExtractorView owner;

    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.applyChanges();
    }
}
