package app.analysis.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import t3.utils.widgets.DisplayDpi;

/**
 * Gives the result tree's rows on Windows room for their icons at the display's scale.
 */
class WindowsTreeListener implements Listener {
	final ResultPage owner;

	WindowsTreeListener(ResultPage owner) {
		this.owner = owner;
	}

	@Override
	public void handleEvent(Event event) {
		// Only raises the row height, to 20 pixels scaled for the display; taller rows keep their
		// height.
		event.height = Math.max(event.height, DisplayDpi.scale(20));
	}
}
