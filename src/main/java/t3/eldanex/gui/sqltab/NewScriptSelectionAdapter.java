package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Starts a new, empty SQL script in the tab.
 */
final class NewScriptSelectionAdapter extends SelectionAdapter {

	private final SqlQueryTab tab;

	NewScriptSelectionAdapter(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Runs the same action as the "New script" item of the editor's context menu.
		tab.newScript();
	}
}
