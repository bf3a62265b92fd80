/*
 * Copies the query on each selection by handing the whole job to the copyQuery method of the
 * QueryToolbar it holds.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On click, the "copy" behavior.
 */
class CopyListener extends SelectionAdapter {

	final QueryToolbar toolbar;

	CopyListener(QueryToolbar queryToolbar) {
		super();
		this.toolbar = queryToolbar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		toolbar.copyQuery();
	}
}
