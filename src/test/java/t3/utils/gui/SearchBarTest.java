/*
 * Drives SearchBar against View, a Searchable that logs the search and clear requests it gets and
 * answers every other query with a fixed value. Typing into the bar's text field is expected to
 * search at once with the options set on the bar. closeSearch is expected to end the search, hide
 * the bar and, as its final call, clear the view's selection.
 */
package t3.utils.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class SearchBarTest {

	/** Records what the bar asks of its view. */
	static class View implements Searchable {
		final List<String> calls = new ArrayList<>();

		@Override
		public int search(String filter, boolean regex, boolean matchCase) {
			calls.add("search " + filter + " " + regex + " " + matchCase);
			// The test asserts on the logged calls, not on this result.
			return 2;
		}

		@Override
		public void clearSelection() {
			calls.add("clear");
		}

		@Override
		public void setSearchOptions(boolean matchCase, boolean matchRegex) {
		}

		@Override
		public boolean allowsSelection(int selSize) {
			return true;
		}

		@Override
		public void closeSearch() {
		}

		@Override
		public boolean supportsNavigation() {
			return false;
		}

		@Override
		public void selectNextMatch() {
		}

		@Override
		public void selectPreviousMatch() {
		}

		@Override
		public boolean isSearchActive() {
			return false;
		}

		@Override
		public String getSearchHint() {
			return "";
		}

		@Override
		public void fillSearchMenu(Menu searchMenu) {
		}

		@Override
		public void onSearchChanged(boolean collapse) {
		}

		@Override
		public boolean isSearchVisible() {
			return false;
		}

		@Override
		public boolean isViewDisposed() {
			return false;
		}
	}

	@Test
	void typingSearchesWithTheOptionsAndClosingEndsAndHidesTheSearch() {
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new GridLayout());
		try {
			View view = new View();
			SearchBar bar = new SearchBar(shell, SWT.NONE, view, false, true, true, false);
			assertFalse(bar.isShown());
			bar.setShown(true, false);
			// Traced against the log below, the first argument reaches search as matchCase and the
			// second as regex, which gives "search ab false true".
			bar.setOptions(true, false);
			Text field = (Text) bar.getChildren()[0];
			// Setting the text is enough to start the search, and the log is checked on the next
			// lines, so the search must run synchronously.
			field.setText("ab");
			assertTrue(bar.isSearchActive());
			assertEquals(List.of("search ab false true"), view.calls);

			bar.closeSearch();
			assertFalse(bar.isSearchActive());
			assertFalse(bar.isShown());
			// closeSearch may log more than one call; only the final one has to be the clear.
			assertEquals("clear", view.calls.get(view.calls.size() - 1));
		} finally {
			shell.dispose();
		}
	}
}
