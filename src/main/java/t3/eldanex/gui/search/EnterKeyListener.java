package t3.eldanex.gui.search;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * On Enter key, search for the query if the search text is not empty.
 */
class EnterKeyListener extends KeyAdapter {

	final SearchView view;

	EnterKeyListener(final SearchView view) {
		this.view = view;
	}

	@Override
	public void keyPressed(final KeyEvent e) {
		// Enter on an empty search text is not consumed, so default handling still applies.
		if ((view.searchText.getText().isEmpty() == false)
				&& ((e.keyCode == SWT.CR)
						|| (e.keyCode == SWT.KEYPAD_CR))) {
			// consume the key
			e.doit = false;
			view.search();
		}
	}
}
