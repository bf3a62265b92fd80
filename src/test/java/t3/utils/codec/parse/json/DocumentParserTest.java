/*
 * Checks that DocumentParser reads shell syntax (unquoted keys, single quotes, ObjectId,
 * NumberLong) into the same tree that the driver's Document.parse produces, and that parse errors
 * report a line and column.
 */
package t3.utils.codec.parse.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.errors.ParseFailure;
import t3.utils.mongo.DocumentConverter;

class DocumentParserTest {

	@Test
	void parsesShellSyntaxIntoDocumentTree() throws ParseFailure {
		String text = "{ _id: ObjectId(\"5f1d7a2b9c1e4a3b2c1d0e0f\"), name: 'Ann', tags: ['a'], at: { n: NumberLong(5) } }";

		assertEquals(Document.parse(text), DocumentConverter.toDocument(new DocumentParser().parse(text, true)));
	}

	@Test
	void failureTellsLineAndColumn() {
		ParseFailure failure = assertThrows(ParseFailure.class, () -> new DocumentParser().parse("{\n  a: 1,\n  b: }", true));

		assertEquals(3, failure.getLine());
		assertEquals(6, failure.getColumn());
	}
}
