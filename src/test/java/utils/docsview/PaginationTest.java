/*
 * Checks that Pagination holds one window of a larger result and answers page requests by absolute
 * index.
 */
package utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PaginationTest {

	@Test
	void pagesOfAResultAfterASkip() {
		Pagination pagination = new Pagination();
		// the result of a query skipping 50 that read 24 documents
		pagination.setDocuments(List.of("d50", "d51", "d52", "d53", "d54", "d55", "d56", "d57", "d58", "d59", "d60",
				"d61", "d62", "d63", "d64", "d65", "d66", "d67", "d68", "d69", "d70", "d71", "d72", "d73"), 74);
		// The second argument, 74, is one past the last index, so 24 documents run from d50 at
		// index 50 to d73 at index 73.
		assertEquals(73, pagination.getLastIndex());
		assertTrue(pagination.hasPage(50, 10));
		assertFalse(pagination.hasPage(40, 10));
		// hasPage needs the whole page inside 50..73: a page at 40 starts before the window, and
		// 70..79 runs past its end, whereas getPage at 72 is cut to two documents.
		assertFalse(pagination.hasPage(70, 10));
		assertEquals(List.of("d60", "d61"), pagination.getPage(60, 2));
		assertEquals(List.of("d72", "d73"), pagination.getPage(72, 10));
		pagination.remove("d50");
		assertEquals(72, pagination.getLastIndex());
		pagination.clear();
		assertEquals(-1, pagination.getLastIndex());
		assertEquals(List.of(), pagination.getPage(0, 50));
	}
}
