/*
 * On selection, reads the clipboard text and hands it to its QueryToolbar to be loaded as a query.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.ClipboardUtils;

/**
 * On click, the "paste" behavior.
 */
class PasteListener extends SelectionAdapter {

	final QueryToolbar toolbar;

	PasteListener(QueryToolbar queryToolbar) {
		super();
		this.toolbar = queryToolbar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// A failed value search feature check ends the handler before the clipboard is read, so
		// nothing is pasted.
		if (AppEnvironment.checkFeature(toolbar.container.getShell(), AppFeature.VALUE_SEARCH) == false) {
			return;
		}
		String json = ClipboardUtils.getText();
		toolbar.pasteQuery(json);
	}
}
