/*
 * Forwards focus gained on a watched control to the dock manager's onFocusGained.
 */
package t3.utils.tabfolder.support;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class TabFocusListener extends FocusAdapter {
	final DockManager owner;

	TabFocusListener(DockManager tabFolder) {
		this.owner = tabFolder;
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.onFocusGained();
	}
}
