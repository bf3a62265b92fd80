package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.Document2;
import t3.utils.mongo.DocumentConverter;

class CollectionPanelRulesTest {

	@Test
	void csvQuotesWhatWouldBreakItsCellsAndWritesEmbeddedValuesAsJson() {
		Document2 document = DocumentConverter.convert(new Document("_id", 1).append("text", "a, \"b\"").append("tags", List.of(1, 2)));
		assertEquals("_id,text,tags\r\n1,\"a, \"\"b\"\"\",\"[1, 2]\"\r\n",
				CollectionPanel.formatDocuments(List.of(document), CollectionPanel.CopyFormat.CSV, true));
	}

	@Test
	void pagingStaysWithinTheResult() {
		assertEquals(18, CollectionPanel.resultSize(20, 2, 0));
		assertEquals(15, CollectionPanel.resultSize(20, 2, 15));
		assertEquals(0, CollectionPanel.resultSize(3, 5, 0));
		assertEquals(5, CollectionPanel.pageLength(15, 10, 10));
		assertEquals(0, CollectionPanel.pageLength(15, 20, 10));
	}
}
