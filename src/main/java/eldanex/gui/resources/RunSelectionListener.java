package eldanex.gui.resources;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the button's action when its tool item is selected.
 */
class RunSelectionListener extends SelectionAdapter {
	final ToolBarButton owner;
	final Runnable runnable;

	RunSelectionListener(ToolBarButton owner, Runnable runnable) {
		this.owner = owner;
		this.runnable = runnable;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Runs once per selection event, and the event's details are not inspected.
		runnable.run();
	}
}
