package t3.eldanex.gui.sqltab;

import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;

/**
 * Refreshes the run and explain hints when the caret moves to another statement.
 */
final class SqlEditorListener implements CaretListener {

	private final SqlQueryTab tab;

	SqlEditorListener(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void caretMoved(CaretEvent event) {
		// Fires on every caret move, even within one statement, and the hints are redone each
		// time.
		tab.updateShortcutHints();
	}
}
