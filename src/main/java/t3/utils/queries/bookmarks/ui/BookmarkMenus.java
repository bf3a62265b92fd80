package t3.utils.queries.bookmarks.ui;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.NameInputDialog;

/**
 * The rename and delete items of a saved query's context menu.
 */
public final class BookmarkMenus {

	private final Menu menu;
	private final BookmarkItem query;
	private final String label;

	private BookmarkMenus(Menu menu, BookmarkItem query, String label) {
		this.menu = menu;
		this.query = query;
		this.label = label;
	}

	public static BookmarkMenus createMenu(Menu menu, BookmarkItem query, String label) {
		return new BookmarkMenus(menu, query, label);
	}

	/**
	 * Rejects names that are blank or longer than {@link QueryStore#MAX_NAME_LENGTH} once trimmed.
	 */
	public static IInputValidator nameValidator() {
		return text -> {
			String name = text.trim();
			if (name.isEmpty()) {
				return "The name must not be blank.";
			}
			return name.length() > QueryStore.MAX_NAME_LENGTH
					? "The name must not be longer than " + QueryStore.MAX_NAME_LENGTH + " characters." : null;
		};
	}

	public void populate() {
		add("&Rename " + label, this::rename);
		add("&Delete " + label, () -> {
			if (MessageDialogs.confirm(menu.getShell(), "Delete", "Are you sure you want to delete \"" + label + "\"?")) {
				QueryStore.removeAll(List.of(query));
			}
		});
	}

	private void rename() {
		NameInputDialog dialog = new NameInputDialog(menu.getShell(), "Rename", "Type the new name", query.getName(), nameValidator());
		if (dialog.open() == IDialogConstants.OK_ID) {
			BookmarkItem renamed = new BookmarkItem(query.getType(), query.getText());
			renamed.setName(dialog.getValue());
			renamed.setParentId(query.getParentId());
			renamed.setColumnConfig(query.getColumnConfig());
			QueryStore.of(query.getType()).update(query, renamed);
		}
	}

	private void add(String text, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.setEnabled(query.isDeletable());
		item.addListener(SWT.Selection, e -> action.run());
	}
}
