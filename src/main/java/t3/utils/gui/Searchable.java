package t3.utils.gui;

import org.eclipse.swt.widgets.Menu;

/**
 * A view that a {@link SearchBar} searches.
 */
public interface Searchable {

	/**
	 * Searches the view and returns the number of matches.
	 */
	int search(String filter, boolean regex, boolean matchCase);

	/**
	 * Called from the options menu with the switch states.
	 */
	void setSearchOptions(boolean matchCase, boolean matchRegex);

	boolean allowsSelection(int selSize);

	void closeSearch();

	void clearSelection();

	boolean supportsNavigation();

	void selectNextMatch();

	void selectPreviousMatch();

	boolean isSearchActive();

	String getSearchHint();

	/**
	 * Adds the view's own entries to the search bar's options menu.
	 */
	void fillSearchMenu(Menu searchMenu);

	/**
	 * The bar calls this with false after every change of the search.
	 */
	void onSearchChanged(boolean collapse);

	boolean isSearchVisible();

	/**
	 * While true, the bar no longer searches.
	 */
	boolean isViewDisposed();
}
