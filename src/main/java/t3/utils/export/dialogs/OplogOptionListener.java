package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.ExportOption;

/**
 * Re-applies an oplog option (--oplogReplay, --oplogLimit) to all import sources whenever it is toggled; the other
 * options that depend on it follow.
 */
class OplogOptionListener extends SelectionAdapter {
	final ExportOption option;
	final RestoreOptionsPage page;

	OplogOptionListener(RestoreOptionsPage page, ExportOption option) {
		this.page = page;
		this.option = option;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Runs for every selection, whether it sets or clears the option.
		page.applyOption(option);
	}
}
