package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A search field over a {@link Searchable} view. Each change of the text searches the view again and shows the
 * number of matches; an empty text ends the search. It may show buttons to step through the matches, an options
 * menu (match case, regular expression) and a close button. A bar that is not always shown starts hidden.
 */
public class SearchBar extends Composite {

	private final Searchable target;
	private final boolean alwaysShown;
	private final Text text;
	private final Label matches;
	private boolean matchCase;
	private boolean regex;
	/**
	 * Set only through applyShown; the constructor sets it from alwaysShown.
	 */
	private boolean shown;

	public SearchBar(Composite parent, int style, Searchable target, boolean showNavigation, boolean showOptions,
			boolean closable, boolean alwaysShown) {
		super(parent, style);
		this.target = target;
		this.alwaysShown = alwaysShown;
		setLayout(new GridLayout(3, false));
		// GridData is given only under a GridLayout parent. Only then can applyShown also exclude
		// the hidden bar from the layout.
		if (parent.getLayout() instanceof GridLayout) {
			setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}

		text = new Text(this, SWT.SINGLE | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		String hint = target.getSearchHint();
		// A null or empty hint falls back to "Search".
		text.setMessage(hint == null || hint.isEmpty() ? "Search" : hint);
		text.addModifyListener(e -> refreshSearch());
		text.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				// Stops Escape from travelling on, e.g. closing a dialog; it closes the search
				// instead.
				e.doit = false;
				closeSearch();
			}
		});

		matches = new Label(this, SWT.NONE);
		matches.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		ToolBar toolBar = new ToolBar(this, SWT.FLAT);
		if (showNavigation && target.supportsNavigation()) {
			addTool(toolBar, "Previous", target::selectPreviousMatch);
			addTool(toolBar, "Next", target::selectNextMatch);
			// Enter in the field steps to the next match, but only when navigation is shown.
			text.addListener(SWT.DefaultSelection, e -> target.selectNextMatch());
		}
		if (showOptions) {
			ToolItem options = new ToolItem(toolBar, SWT.DROP_DOWN);
			options.setText("Options");
			// The menu belongs to the shell, not to the bar, so it is disposed together with the
			// bar below.
			Menu menu = new Menu(getShell(), SWT.POP_UP);
			addMenuItems(menu);
			// The view's own entries come after the bar's two switches.
			target.fillSearchMenu(menu);
			options.addListener(SWT.Selection, e -> {
				// Opens just below the Options item, in display coordinates.
				menu.setLocation(toolBar.toDisplay(options.getBounds().x, options.getBounds().y + options.getBounds().height));
				menu.setVisible(true);
			});
			addDisposeListener(e -> menu.dispose());
		}
		if (closable) {
			addTool(toolBar, "Close", this::closeSearch);
		}
		// A bar that is not always shown starts hidden.
		applyShown(alwaysShown);
	}

	private static void addTool(ToolBar toolBar, String label, Runnable action) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(label);
		item.addListener(SWT.Selection, e -> action.run());
	}

	/**
	 * Adds the match case and regular expression switches to a menu.
	 */
	public void addMenuItems(Menu menu) {
		MenuItem caseItem = new MenuItem(menu, SWT.CHECK);
		caseItem.setText("Match case");
		caseItem.setSelection(matchCase);
		// Each switch sends its new state with the other option's stored value. The bar's own
		// fields change only through setOptions.
		caseItem.addListener(SWT.Selection, e -> target.setSearchOptions(caseItem.getSelection(), regex));
		MenuItem regexItem = new MenuItem(menu, SWT.CHECK);
		regexItem.setText("Regular expression");
		regexItem.setSelection(regex);
		regexItem.addListener(SWT.Selection, e -> target.setSearchOptions(matchCase, regexItem.getSelection()));
		// Run on every show so the checks follow options set through setOptions since the last
		// show.
		Listener update = e -> {
			caseItem.setSelection(matchCase);
			regexItem.setSelection(regex);
		};
		menu.addListener(SWT.Show, update);
		// a context menu refilled on each show disposes these items: their listener goes with them
		caseItem.addListener(SWT.Dispose, e -> menu.removeListener(SWT.Show, update));
	}

	public void setOptions(boolean matchCase, boolean regex) {
		this.matchCase = matchCase;
		this.regex = regex;
	}

	/**
	 * Runs the search again with the current text, or ends it when the text is empty.
	 */
	public void refreshSearch() {
		// Nothing is done once the bar or the view is gone, e.g. for a modify event during
		// disposal.
		if (isDisposed() || target.isViewDisposed()) {
			return;
		}
		if (isSearchActive()) {
			int count = target.search(text.getText(), regex, matchCase);
			// e.g. 1 gives "1 match"; 0 and 3 give "0 matches" and "3 matches".
			matches.setText(count == 1 ? "1 match" : count + " matches");
		} else {
			target.clearSelection();
			matches.setText("");
		}
		// Laid out again because the label's width changes with its text.
		layout();
		target.onSearchChanged(false);
	}

	public boolean isSearchActive() {
		// A disposed field counts as no search.
		return !text.isDisposed() && !text.getText().isEmpty();
	}

	/**
	 * Ends the search; a bar that is not always shown is hidden too.
	 */
	public void closeSearch() {
		// Emptying the text fires the modify listener, which ends the search in the view.
		text.setText("");
		if (!alwaysShown) {
			setShown(false, true);
		}
	}

	public boolean isSearchVisible() {
		return shown;
	}

	public boolean isShown() {
		return shown;
	}

	/**
	 * Shows the bar with the focus in its field, or hides it. Hiding ends the search unless {@code keepSearch}.
	 */
	public void setShown(boolean shown, boolean keepSearch) {
		applyShown(shown);
		// The parent is laid out again so the space of an excluded bar is given back or taken.
		getParent().layout(true, true);
		if (shown) {
			text.setFocus();
		} else if (!keepSearch && isSearchActive()) {
			text.setText("");
		}
	}

	private void applyShown(boolean shown) {
		this.shown = shown;
		if (getLayoutData() instanceof GridData) {
			((GridData) getLayoutData()).exclude = !shown;
		}
		setVisible(shown);
	}

	/**
	 * Sets the margins around the bar's controls.
	 */
	public void setMargins(int left, int top, int right, int bottom) {
		// This cast holds because the constructor sets a GridLayout.
		GridLayout layout = (GridLayout) getLayout();
		layout.marginLeft = left;
		layout.marginTop = top;
		layout.marginRight = right;
		layout.marginBottom = bottom;
		layout();
	}
}
