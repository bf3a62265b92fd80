package utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import t3.utils.widgets.DisplayDpi;

class DocsTableViewStateTest {

	/**
	 * A copy is a round trip through the saved XML: the sort mode comes back, and the transient defaults come from
	 * the constructor, not from the XML; text that does not parse gives a fresh state.
	 */
	@Test
	void copyKeepsTheSortModeAndTakesTheDefaultsFromTheConstructor() {
		// The copy does not keep the 300 and 40 given here; it gets the scaled defaults for 125
		// and 10.
		DocsTableViewState state = new DocsTableViewState(300, 40);
		state.setSortMode(SortMode.Alphabetical);
		assertTrue(state.serialize().startsWith("<DocsTableViewState>"));
		DocsTableViewState copy = state.copy();
		assertEquals(SortMode.Alphabetical, copy.getSortMode());
		assertEquals(DisplayDpi.scale(125), copy.defaultColumnWidth);
		assertEquals(DisplayDpi.scale(10), copy.defaultRowHeight);
		assertNull(DocsTableViewState.fromSerialized("<DocsTableViewState><sortMode>").getSortMode());
	}
}
