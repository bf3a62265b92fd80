/*
 * Round-trips one row through CsvCodec. formatRow quotes cells that hold the delimiter, a quote, a
 * line break or edge spaces, doubling the quotes inside them, and leaves empty and plain cells
 * bare. parse reads CRLF-ended records back into the same cells.
 */
package t3.utils.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CsvCodecTest {

	@Test
	void quotedFieldsSurviveWriteAndRead() throws Exception {
		List<String> cells = Arrays.asList("a;b", "say \"hi\"", "two\nlines", " edge ", "", "plain");
		String line = CsvCodec.formatRow(cells, ';');
		assertEquals("\"a;b\";\"say \"\"hi\"\"\";\"two\nlines\";\" edge \";;plain", line);
		// The second record checks that a newline inside quotes stays in its cell, while a CRLF
		// outside quotes ends the record.
		assertEquals(List.of(cells, List.of("x")), CsvCodec.parse(new StringReader(line + "\r\nx\r\n"), ';', -1));
	}
}
