/*
 * Covers two parsing rules of JsonConverter: an update for many documents has to consist of
 * operators, and a blank query parses to an empty filter.
 */
package t3.utils.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import t3.utils.errors.ParseFailure;

class JsonConverterTest {

	@Test
	void updateOfManyDocumentsMustUseOperators() throws Exception {
		assertEquals(1, JsonConverter.parseUpdate("{ $set: { a: 1 } }", true).size());
		ParseFailure failure = assertThrows(ParseFailure.class, () -> JsonConverter.parseUpdate("{ a: 1 }", true));
		assertEquals(1, failure.getLine());
	}

	@Test
	void emptyQueryMatchesEverything() throws Exception {
		assertEquals(0, JsonConverter.parseQuery("  ").size());
	}
}
