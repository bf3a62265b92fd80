/*
 * Selection listener that only records on its owning extractor dialog that a selection has been
 * made, by setting selectionMade.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ListenerOnSelect extends SelectionAdapter {
	final ExtractorDialog owner;

	ListenerOnSelect(ExtractorDialog owner) {
		this.owner = owner;
	}

	@Override public void widgetSelected(SelectionEvent e) {
		owner.selectionMade = true;
	}
}
