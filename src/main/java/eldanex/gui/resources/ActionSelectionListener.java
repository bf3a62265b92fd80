/*
 * Runs the action attached to the controller's current selection whenever the widget is selected,
 * and logs any exception from creating or running it as a warning so it does not propagate out of
 * the SWT listener.
 */
package eldanex.gui.resources;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.ActionFactory;

class ActionSelectionListener extends SelectionAdapter {
	final ResourceController owner;

	ActionSelectionListener(ResourceController owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.getSelection().ifPresent(item -> {
			// An empty selection, or a selected item whose action is null, does nothing.
			if (item.getAction() != null) {
				try {
					ActionFactory.create(item.getAction()).run();
				}
				catch (Exception ex) {
					Logger.warn(ex);
				}
			}
		});
	}
}
