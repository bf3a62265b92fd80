/*
 * Selection listener that sets the merge page's modified flag whenever a widget it is attached to
 * is selected.
 */
package t3.eldanex.gui.source.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PageSelectionListener extends SelectionAdapter {

	final MergeBasePage page;
	
	PageSelectionListener(MergeBasePage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.modified = true;
	}
}
