/*
 * Writes one document through each of four JSON export flavours. The document holds an ObjectId, a
 * date, an int, a string with braces and quotes, and a nested list. parseJson must then read two
 * joined copies of each output back as two equal documents.
 */
package t3.utils.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import app.utils.Formatter;

class DocumentTransferTest {

	@Test
	void everyTypedJsonFlavourReadsBackTheSameDocuments() {
		Document document = new Document("_id", new ObjectId()).append("when", new Date(1_700_000_000_000L))
				.append("n", 5).append("text", "a \"}{\" b").append("list", List.of(1, new Document("x", true)));
		for (ExportFormat flavour : List.of(ExportFormat.JSON_MONGOSH, ExportFormat.JSON_MONGO_SHELL,
				ExportFormat.JSON_MONGOEXPORT, ExportFormat.JSON_SIMPLE_MULTILINE)) {
			String text = new Formatter().forExport(flavour).write(document).text;
			// Two outputs are joined with a newline to check that documents are split correctly
			// even when string content contains braces; the flavour name labels a failing assert.
			assertEquals(List.of(document, document), DocumentTransfer.parseJson(text + "\n" + text), flavour.name);
		}
	}
}
