/*
 * Checks that a clipboard import using INSERT_WITH_NEW_ID_ON_CLASH inserts every pasted document,
 * leaving the existing document with a clashing _id as it is and storing the pasted one under
 * another id.
 */
package t3.utils.codec.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Constructor;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import eldanex.gui.ServerFixture;
import t3.utils.export.ClipboardContent;
import t3.utils.export.ExportStrategy;

class ImportJobsTest extends ServerFixture {

	@BeforeEach
	void setUp() throws Exception {
		openConnection(standInConnection());
	}

	/**
	 * Clipboard content as read from a clipboard holding the text (the test display has no clipboard).
	 */
	private static ClipboardContent clipboard(String text) throws Exception {
		Constructor<ClipboardContent> constructor = ClipboardContent.class.getDeclaredConstructor(String.class);
		// setAccessible lets the test call the constructor even when it is not public.
		constructor.setAccessible(true);
		return constructor.newInstance(text);
	}

	@Test
	void pastedDocumentsAreInsertedAndAClashingIdGetsANewOne() throws Exception {
		MongoCollection<Document> target = connection.getDatabase("shop").getCollection("items");
		target.insertOne(new Document("_id", 1).append("name", "old"));

		// Two newline-separated JSON documents; the first one clashes with the existing _id 1.
		String message = ImportJobs.create(clipboard("{\"_id\": 1, \"name\": \"pasted\"}\n{\"_id\": 2, \"name\": \"new\"}"),
				connection, "shop", "items", ExportStrategy.INSERT_WITH_NEW_ID_ON_CLASH).run();

		// Both pasted documents count as imported, so the collection holds 1 existing + 2 = 3, and
		// _id 1 still has name old.
		assertEquals("2 documents imported.", message);
		assertEquals(3, target.countDocuments());
		assertEquals("old", target.find(new Document("_id", 1)).first().getString("name"));
		assertEquals(1, target.countDocuments(new Document("name", "pasted")));
	}
}
