package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the run and explain hints when the editor selection changes.
 */
final class EditorSelectionAdapter extends SelectionAdapter {

	private final SqlQueryTab tab;

	EditorSelectionAdapter(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The hints depend on whether text is selected, so they are redone on every selection
		// change.
		tab.updateShortcutHints();
	}
}
