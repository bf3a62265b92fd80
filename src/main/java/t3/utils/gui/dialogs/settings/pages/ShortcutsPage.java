/*
 * Lets the user view and edit key bindings in a filterable table. The page works on its own copy
 * of the AppSettings key bindings, taken when the widgets are built and again on each loadValues.
 * The Add, Remove and restore buttons change only that copy and then refresh the table, and
 * saveValues hands the copy to AppSettings. Add opens a SortMode window for the selected action
 * and keeps its key only on OK.
 */
package t3.utils.gui.dialogs.settings.pages;

import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.settings.SettingsPanel;
import t3.utils.keymap.KeyBindings;
import t3.utils.keymap.ShortcutAction;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Settings page of the keyboard shortcuts: every action with its category and keys. A key is added with the
 * key-capture dialog, which names the actions that have it already; keys can be removed and put back to the
 * defaults. The edits are made on a copy of the saved bindings and saved with the page.
 */
public class ShortcutsPage extends SettingsPanel {

	/**
	 * Package-visible, like viewer. This page is passed to ShortcutLabelProvider and SortMode.
	 */
	KeyBindings keyBindings;
	TableViewer viewer;
	private Text filterText;

	public ShortcutsPage(Composite parent) {
		super(parent);
	}

	public static String getCategoryName(ShortcutAction.Category category) {
		return category.getTitle();
	}

	@Override
	protected void createContents(Composite parent) {
		// Copied here as well, so the field is set as soon as the table exists, not only after
		// loadValues.
		keyBindings = AppSettings.getInstance().getKeyBindings().copy();
		contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(25, 10).spacing(10, 10).numColumns(2).create());
		contentComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		Label title = new Label(contentComposite, SWT.NONE);
		title.setText("Keyboard shortcuts");
		title.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
		addSearchableText(() -> new Pair<>("Keyboard shortcuts", title));
		filterText = new Text(contentComposite, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		filterText.setMessage("Filter actions");
		filterText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		// Empty filler in the second column beside the filter, so the table starts a new row and
		// the button column sits to its right.
		new Label(contentComposite, SWT.NONE);
		viewer = new TableViewer(contentComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(480, 350).create());
		addColumn("Action", 200, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ShortcutAction) element).getDescription();
			}
		});
		addColumn("Category", 150, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return getCategoryName(((ShortcutAction) element).getCategory());
			}
		});
		addColumn("Shortcut", 130, new ShortcutLabelProvider(this));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer v, Object parentElement, Object element) {
				// Read on every select call, so the rows always match the current text. Example:
				// the needle "close editor" matches description "Close" in category "Editor",
				// because the two are joined with a space. An empty needle shows every row.
				String needle = filterText.getText().trim().toLowerCase(Locale.ROOT);
				ShortcutAction action = (ShortcutAction) element;
				return needle.isEmpty() || (action.getDescription() + " " + getCategoryName(action.getCategory())).toLowerCase(Locale.ROOT).contains(needle);
			}
		});
		// Only non-hidden actions go into the input, which is set once, so hidden actions never
		// appear whatever the filter.
		viewer.setInput(Arrays.stream(ShortcutAction.values()).filter(a -> !a.isHidden()).toArray());
		filterText.addModifyListener(e -> viewer.refresh());
		Composite buttons = new Composite(contentComposite, SWT.NONE);
		buttons.setLayout(GridLayoutBuilder.fillDefaults().spacing(5, 5).create());
		buttons.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());
		addButton(buttons, "Add...", () -> addShortcut(getSelected()));
		addButton(buttons, "Remove", () -> {
			ShortcutAction action = getSelected();
			if (action != null) {
				// Removes only the first key stroke the copy lists, so an action with two keys
				// needs two presses. Nothing happens when the action has none.
				keyBindings.getKeyStrokes(action).stream().findFirst().ifPresent(key -> keyBindings.remove(action, key));
			}
		});
		addButton(buttons, "Restore default", () -> {
			ShortcutAction action = getSelected();
			if (action != null) {
				keyBindings.unset(action);
			}
		});
		addButton(buttons, "Restore all", () -> keyBindings.clear());
	}

	private void addColumn(String title, int width, ColumnLabelProvider labelProvider) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(labelProvider);
	}

	private void addButton(Composite parent, String text, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(GridDataBuilder.fillDefaults().create());
		button.addListener(SWT.Selection, e -> {
			// The refresh runs after every button action, even one that changed nothing, so the
			// Shortcut column shows the current copy.
			action.run();
			viewer.refresh();
		});
	}

	private ShortcutAction getSelected() {
		// The table allows a single selection, so the first element is the only one. It is null
		// when nothing is selected, which each button action checks.
		return (ShortcutAction) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	/**
	 * Opens the key-capture dialog and adds the chosen key to the action.
	 */
	void addShortcut(ShortcutAction action) {
		if (action == null) {
			return;
		}
		SortMode dialog = new SortMode(this, contentComposite.getShell(), action);
		// Cancel, or OK with no key chosen, leaves the bindings unchanged.
		if (dialog.open() == Window.OK && dialog.getSelectedKey() != null) {
			keyBindings.add(action, dialog.getSelectedKey());
		}
	}

	@Override
	protected void loadValues() {
		// A fresh copy drops every unsaved edit on the page.
		keyBindings = AppSettings.getInstance().getKeyBindings().copy();
		viewer.refresh();
	}

	@Override
	public void saveValues() {
		AppSettings.getInstance().setKeyBindings(keyBindings);
	}
}
