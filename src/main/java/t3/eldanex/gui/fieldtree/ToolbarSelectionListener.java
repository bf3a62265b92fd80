/*
 * Selection listener that runs the extractor view's toolbar action each time its widget is
 * selected.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarSelectionListener extends SelectionAdapter {
	final ExtractorView extractorView;

	ToolbarSelectionListener(ExtractorView extractorView) {
		this.extractorView = extractorView;
	}

	@Override public void widgetSelected(SelectionEvent e) {
		extractorView.runToolbarAction();
	}
}
