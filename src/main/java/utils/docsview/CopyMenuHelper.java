package utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ColorMenuItem;
import t3.utils.keymap.ShortcutAction;
import t3.utils.keys.Shortcuts;

/**
 * Builds the value part of a results view's Copy submenu: the selected field's value (as text or JSON), the field
 * and its path.
 */
final class CopyMenuHelper {

	private CopyMenuHelper() {
	}

	/**
	 * Adds the value items where one field is selected.
	 *
	 * @return whether the menu now holds copy items (including those it held before)
	 */
	static boolean addCopyValueItems(AbstractDocumentResultsView view, Menu menu, SelectionState state, boolean hasItems) {
		// With no field or several fields selected, nothing is added and the incoming flag is
		// returned unchanged.
		if (!state.isSingleFieldSelected()) {
			return hasItems;
		}
		// The separator only divides these items from earlier copy items, so an empty menu doesn't
		// start with one.
		addSeparatorIf(menu, hasItems);
		addItem(view, menu, "Copy Value", CopyMode.VALUE_AS_TEXT, ShortcutAction.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
		addItem(view, menu, "Copy Value (JSON)", CopyMode.VALUE, ShortcutAction.MAIN_MENU_EDIT_COPY_VALUE);
		addItem(view, menu, "Copy Field", CopyMode.FIELD, ShortcutAction.MAIN_MENU_EDIT_COPY_FIELD);
		addItem(view, menu, "Copy Path", CopyMode.PATH, ShortcutAction.MAIN_MENU_EDIT_COPY_PATH);
		// True even if the menu was empty before, since four items were just added.
		return true;
	}

	static void addSeparatorIf(Menu menu, boolean condition) {
		if (condition) {
			new MenuItem(menu, SWT.SEPARATOR);
		}
	}

	private static void addItem(AbstractDocumentResultsView view, Menu menu, String text, CopyMode mode, ShortcutAction action) {
		MenuItem item = new ColorMenuItem(menu, SWT.PUSH);
		item.setText(text);
		Shortcuts.assign(item, action);
		// VALUE goes through ShowValuesSelectionAdapter. Every other mode calls copySelection with
		// its own mode directly.
		if (mode == CopyMode.VALUE) {
			item.addSelectionListener(new ShowValuesSelectionAdapter(view::copySelection));
		} else {
			item.addListener(SWT.Selection, e -> view.copySelection(mode));
		}
	}
}
