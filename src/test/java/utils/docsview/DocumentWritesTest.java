/*
 * Checks how typed text becomes a BSON value and how JSON text is checked. parseValue is called
 * for each field type and either returns the value or throws IllegalArgumentException.
 * validateJson throws a ParseFailure that carries the line and column where parsing stopped.
 */
package utils.docsview;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import t3.utils.errors.ParseFailure;

class DocumentWritesTest {

	@Test
	void textBecomesAValueOfTheChosenType() {
		assertEquals(" a ", DocumentWrites.parseValue(" a ", FieldType.STRING));
		// A leading space is accepted for NUMBER_INT but kept as is for STRING. Each numeric type
		// yields its own class: Integer, Long, Double, or a Decimal128 that keeps the trailing
		// zero of "1.10".
		assertEquals(42, DocumentWrites.parseValue(" 42", FieldType.NUMBER_INT));
		assertEquals(42L, DocumentWrites.parseValue("42", FieldType.NUMBER_LONG));
		assertEquals(1.5, DocumentWrites.parseValue("1.5", FieldType.NUMBER));
		assertEquals(Decimal128.parse("1.10"), DocumentWrites.parseValue("1.10", FieldType.NUMBER_DECIMAL));
		assertEquals(Boolean.TRUE, DocumentWrites.parseValue("TRUE", FieldType.BOOLEAN));
		assertNull(DocumentWrites.parseValue("anything", FieldType.NULL));
		assertEquals(new ObjectId("5f1d7f1c2b3a4c5d6e7f8091"), DocumentWrites.parseValue("5f1d7f1c2b3a4c5d6e7f8091", FieldType.OBJECT_ID));
		assertEquals(new Date(0), DocumentWrites.parseValue("1970-01-01T00:00:00Z", FieldType.DATE));
		// OBJECT and ARRAY accept relaxed JSON: an unquoted key, and a string in single quotes.
		assertEquals(new Document("a", 1), DocumentWrites.parseValue("{a: 1}", FieldType.OBJECT));
		assertEquals(List.of(1, "x"), DocumentWrites.parseValue("[1, 'x']", FieldType.ARRAY));
	}

	@Test
	void invalidJsonIsReportedWhereItBreaks() {
		ParseFailure failure = assertThrows(ParseFailure.class, () -> DocumentWrites.validateJson("{a: 1,\n b: @}", true));
		// Lines and columns count from 1: on the second line " b: @}" the "@" is the fifth
		// character.
		assertEquals(2, failure.getLine());
		assertEquals(5, failure.getColumn());
		failure = assertThrows(ParseFailure.class, () -> DocumentWrites.validateJson("[1,\n @]", false));
		assertEquals(2, failure.getLine());
		assertEquals(2, failure.getColumn());
		assertDoesNotThrow(() -> DocumentWrites.validateJson("[1, 2]", false));
		// With true the text must be an object, so an array that parses is still refused.
		assertThrows(ParseFailure.class, () -> DocumentWrites.validateJson("[1, 2]", true));
	}

	@Test
	void textThatIsNoValueOfTheTypeIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> DocumentWrites.parseValue("yes", FieldType.BOOLEAN));
		assertThrows(IllegalArgumentException.class, () -> DocumentWrites.parseValue("4.5", FieldType.NUMBER_INT));
		assertThrows(IllegalArgumentException.class, () -> DocumentWrites.parseValue("x", FieldType.MIN_KEY));
	}
}
