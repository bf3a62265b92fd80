package app.sharing.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tells the pane that the selection of the My Resources tree changed.
 */
class SelectionRefreshListener extends SelectionAdapter {

	final ProfilerCanvas owner;
	final Runnable changeListener;

	SelectionRefreshListener(ProfilerCanvas owner, Runnable changeListener) {
		this.owner = owner;
		this.changeListener = changeListener;
	}

	/**
	 * Only plain selection is handled; default selection keeps the adapter's empty behaviour.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The event is not passed on; the listener gets no selection details.
		changeListener.run();
	}
}
