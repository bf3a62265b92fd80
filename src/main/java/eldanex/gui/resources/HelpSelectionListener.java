/*
 * Opens the help topic named "Resource pane" through a new HelpLauncher on each selection; the
 * stored pane is never consulted.
 */
package eldanex.gui.resources;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.sharing.team.actions.HelpLauncher;

class HelpSelectionListener extends SelectionAdapter {
	final MyResourcesPane pane;

	HelpSelectionListener(MyResourcesPane pane) {
		this.pane = pane;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		new HelpLauncher().open("Resource pane");
	}
}
