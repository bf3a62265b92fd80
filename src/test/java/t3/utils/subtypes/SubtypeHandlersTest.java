/*
 * Checks two binary subtype handlers that convert between text and bytes. The UUID handler maps
 * canonical text to sixteen bytes, most significant half first, and back again. The MD5 handler
 * takes 32 hex digits and explains bad input through getHint.
 */
package t3.utils.subtypes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class SubtypeHandlersTest {

	@Test
	void uuidTextAndItsSixteenBytesConvertBothWays() {
		UUID uuid = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");
		byte[] bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
		StandardSubtypeHandler handler = new StandardSubtypeHandler();
		// Upper-case text is accepted, while toText gives back the lower-case form that
		// UUID.toString produces.
		assertArrayEquals(bytes, handler.toBytes(uuid.toString().toUpperCase()));
		assertEquals(uuid.toString(), handler.toText(bytes));
		// Only sixteen bytes make a UUID, so three bytes are rejected.
		assertThrows(IllegalArgumentException.class, () -> handler.toText(new byte[3]));
	}

	@Test
	void md5HexNeedsThirtyTwoDigitsAndTheHintSaysWhatIsMissing() {
		Md5SubtypeHandler handler = new Md5SubtypeHandler();
		assertEquals(handler.getExample(), handler.toText(handler.toBytes(handler.getExample())));
		assertEquals("32 hexadecimal digits needed, 3 given", handler.getHint("abc"));
		// "xyz" also has three characters, yet the hint is about the characters, so bad characters
		// are reported before the digit count.
		assertEquals("only hexadecimal digits (0-9, a-f) and dashes are allowed", handler.getHint("xyz"));
		assertThrows(IllegalArgumentException.class, () -> handler.toBytes("abc"));
	}
}
