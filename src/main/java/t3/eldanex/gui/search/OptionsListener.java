/*
 * Shows the options of its SearchView each time the widget it is attached to is selected.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On click, show the options.
 */
class OptionsListener extends SelectionAdapter {

	final SearchView view;

	OptionsListener(final SearchView view) {
		super();
		this.view = view;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		view.showOptions();
	}
}
