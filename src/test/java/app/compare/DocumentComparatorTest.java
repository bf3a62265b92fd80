/*
 * Tests `DocumentComparator` on BSON documents converted by `DocumentConverter`: `compare` returns
 * true when the two documents differ, and `diff` lists their differences. The helpers build
 * configs in which only the number-equality and tolerance flags vary.
 */
package app.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.compare.config.ComparisonConfig;
import app.compare.config.FieldMode;
import t3.utils.mongo.DocumentConverter;

class DocumentComparatorTest {

	/**
	 * The last argument acts as the tolerance in the test below: 1.004 lies within it of 1.0, 1.02
	 * does not.
	 */
	private static ComparisonConfig config(boolean numbersEqual, boolean tolerance) {
		return new ComparisonConfig(null, null, true, null, FieldMode.ALL_FIELDS, null, null, 1000, numbersEqual, tolerance, 0.01);
	}

	private static boolean differ(ComparisonConfig config, Document source, Document target) {
		return new DocumentComparator(config).compare(DocumentConverter.fromDocument(source), DocumentConverter.fromDocument(target));
	}

	@Test
	void numbersOfDifferentTypesAreEqualOnlyWhenConfigured() {
		Document intOne = new Document("n", 1);
		Document longOne = new Document("n", 1L);

		// An int 1 and a long 1 differ unless numbers of different types are set to compare equal.
		assertTrue(differ(config(false, false), intOne, longOne));
		assertFalse(differ(config(true, false), intOne, longOne));
		assertFalse(differ(config(true, true), new Document("n", 1.004), new Document("n", 1.0)));
		// 1.02 is 0.02 from 1.0, beyond the tolerance, so they differ.
		assertTrue(differ(config(true, true), new Document("n", 1.02), new Document("n", 1.0)));
	}

	@Test
	void arraysCompareByPositionAndExtraFieldsDiffer() {
		ComparisonConfig config = config(false, false);

		// Elements are compared by position, so [1, 2] and [2, 1] differ; an extra field on one
		// side also counts as a difference.
		assertTrue(differ(config, new Document("a", List.of(1, 2)), new Document("a", List.of(2, 1))));
		assertTrue(differ(config, new Document("a", 1), new Document("a", 1).append("b", 2)));
		assertFalse(differ(config, new Document("a", new Document("x", List.of(1))), new Document("a", new Document("x", List.of(1)))));
	}

	@Test
	void diffListsEachDifferenceOfASharedChildOnce() {
		// Only the leaf x differs inside the shared child a; the test checks that this gives one
		// entry, not one each for a and x.
		List<?> diffs = new DocumentComparator().diff(DocumentConverter.fromDocument(new Document("a", new Document("x", 1))),
				DocumentConverter.fromDocument(new Document("a", new Document("x", 2))));

		assertEquals(1, diffs.size());
	}
}
