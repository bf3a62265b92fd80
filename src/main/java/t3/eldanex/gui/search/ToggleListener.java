package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.settings.AppSettings;

/**
 * On click, toggle the view mode and store it in the settings.
 */
class ToggleListener extends SelectionAdapter {

	final SearchView view;

	ToggleListener(SearchView view) {
		super();
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The mode is flipped first so the view and the stored setting get the same new value.
		view.advancedMode = !view.advancedMode;
		view.setAdvancedMode(view.advancedMode);
		AppSettings.getInstance().setAdvancedSearch(view.advancedMode);
		// Saved right away, so the chosen mode persists without a separate save step.
		AppSettings.getInstance().save();
	}
}
