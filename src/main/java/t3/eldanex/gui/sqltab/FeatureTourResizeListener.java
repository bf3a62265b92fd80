package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Redraws the feature tour's highlights when the window is resized.
 */
final class FeatureTourResizeListener extends ControlAdapter {

	private final SqlQueryTab tab;

	FeatureTourResizeListener(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void controlResized(ControlEvent e) {
		// A resize can arrive after the tab is disposed, and getShell() on a disposed widget
		// throws.
		if (!tab.isDisposed()) {
			tab.getShell().redraw();
		}
	}
}
