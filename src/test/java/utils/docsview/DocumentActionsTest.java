/*
 * Runs document actions against documents inserted through the fixture's connection. One test
 * removes a mixed selection and checks its counts and what the collection then holds. The other
 * checks the text that formatting or copying a nested field produces.
 */
package utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import app.utils.Formatter;
import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import eldanex.gui.ServerFixture;
import t3.utils.codec.result.JobResult;
import t3.utils.mongo.DocumentConverter;
import t3.utils.session.SessionContext;

class DocumentActionsTest extends ServerFixture {

	/**
	 * Runs before each test so that the inherited connection is open when the test reaches the
	 * "shop" database.
	 */
	@BeforeEach
	void setUp() throws Exception {
		openConnection(standInConnection());
	}

	/**
	 * Returns the first direct child with that name; orElseThrow fails the test at once when the
	 * field is missing, rather than passing null along.
	 */
	private static DocumentField child(DocumentField parent, String name) {
		return parent.getChildren().stream().filter(c -> name.equals(c.getName())).findFirst().orElseThrow();
	}

	@Test
	void removingASelectionDeletesWholeDocumentsAndStripsFieldsAndElementsFromTheRest() {
		MongoCollection<Document> orders = connection.getDatabase("shop").getCollection("orders");
		orders.insertOne(new Document("_id", 1).append("note", "x").append("tags", List.of("a", "b", "c", "d")));
		orders.insertOne(new Document("_id", 2).append("note", "y"));
		Document2 first = DocumentConverter.convert(orders.find(new Document("_id", 1)).first());
		Document2 second = DocumentConverter.convert(orders.find(new Document("_id", 2)).first());
		ArrayNode tags = (ArrayNode) child(first, "tags");

		DocumentActions actions = new SessionContext().getDocumentOperations().create(null);
		LinkedHashSet<Object> docs = new LinkedHashSet<>();
		LinkedHashMap<Object, Object> elements = new LinkedHashMap<>();
		ChangeSummary summary = new ChangeSummary();
		// Element 3 ("d") is chosen before element 1 ("b"). The expected tags ["a", "c"] therefore
		// show that both elements go whatever the order of selection.
		actions.collectSelection(List.of(tags.getElements().get(3), child(first, "note"), second, tags.getElements().get(1)),
				docs, elements, summary);
		// Only the second document is chosen whole. The note field and the two tag elements make
		// three fields, all in the first document, which documentCount counts once.
		assertEquals(1, summary.fullDocuments);
		assertEquals(3, summary.fieldCount);
		assertEquals(1, summary.documentCount);

		JobResult<Long> result = actions.removeSelection(connection, "shop", "orders", docs, elements).join();

		assertFalse(result.isFailed());
		assertNull(orders.find(new Document("_id", 2)).first());
		assertEquals(new Document("_id", 1).append("tags", List.of("a", "c")), orders.find(new Document("_id", 1)).first());
	}

	@Test
	void fieldsAreFormattedAsValueOrAsPathAndValue() {
		Document2 doc = DocumentConverter.convert(new Document("_id", 1).append("a", new Document("b", "x")));
		DocumentActions actions = new DocumentActions(null, new Formatter(), new SessionContext());
		DocumentField b = child(child(doc, "a"), "b");
		// Value-only output is the value as quoted JSON, the full-path form puts the dotted path
		// "a.b" in front, and copying the path gives it without quotes.
		assertEquals("\"x\"", actions.format(b, app.utils.OutputMode.FIELD_VALUE_ONLY));
		assertEquals("\"a.b\": \"x\"", actions.format(b, app.utils.OutputMode.FIELD_WITH_FULL_PATHNAME));
		assertEquals("a.b", actions.copyField(b, CopyMode.PATH));
	}
}
