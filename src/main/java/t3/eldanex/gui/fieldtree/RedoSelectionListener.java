/*
 * Selection listener that forwards a widget selection to the extractor view's redo action, with no
 * checks of its own.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RedoSelectionListener extends SelectionAdapter {
	final ExtractorView extractorView;

	RedoSelectionListener(ExtractorView extractorView) {
		this.extractorView = extractorView;
	}

	@Override public void widgetSelected(SelectionEvent e) {
		extractorView.redo();
	}
}
