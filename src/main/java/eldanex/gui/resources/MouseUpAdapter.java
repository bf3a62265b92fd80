/*
 * Forwards every mouse-up event on the widget it is attached to into the owning CollectionConfig's
 * handleClick method.
 */
package eldanex.gui.resources;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseUpAdapter extends MouseAdapter {
	final CollectionConfig owner;

	MouseUpAdapter(CollectionConfig owner) {
		this.owner = owner;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		owner.handleClick();
	}
}
