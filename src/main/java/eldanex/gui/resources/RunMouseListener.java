package eldanex.gui.resources;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Runs the button's action when the mouse is released over the button.
 */
class RunMouseListener extends MouseAdapter {
	final ToolBarButton owner;
	final Runnable runnable;

	RunMouseListener(ToolBarButton owner, Runnable runnable) {
		this.owner = owner;
		this.runnable = runnable;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// The release of any mouse button runs it; the event's button and position are not
		// checked.
		runnable.run();
	}
}
