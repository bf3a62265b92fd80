/*
 * Builds a transfer job that parses the content's text into documents, then inserts them one at a
 * time into the named collection, counting them for its result message. Text starting with "[" is
 * parsed as an array; any other text is wrapped into one, with commas put between documents that
 * end and start on separate lines. With the INSERT_WITH_NEW_ID_ON_CLASH strategy, a duplicate-key
 * error leads to a second insert without the _id.
 */
package t3.utils.codec.transfer;

import java.util.List;

import org.bson.Document;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;

import app.utils.document.Document2;
import t3.utils.codec.parse.json.DocumentParser;
import t3.utils.codec.transfer.job.TransferJob;
import t3.utils.connman.ServerConnection;
import t3.utils.export.ClipboardContent;
import t3.utils.export.ExportStrategy;
import t3.utils.mongo.DocumentConverter;

/**
 * Makes the transfer that inserts the JSON documents of a text (one document, several one after another, or an
 * array) into a collection.
 */
public final class ImportJobs {

	private ImportJobs() {
	}

	public static TransferJob create(ClipboardContent content, ServerConnection connection, String database,
			String collection, ExportStrategy strategy) {
		return new TransferJob("Import Documents", null, null) {
			@Override
			public String run() throws Exception {
				MongoCollection<Document> target = connection.getDatabase(database).getCollection(collection);
				// All documents are parsed before the first insert; an insert that throws ends the
				// job, and the documents inserted before it stay.
				int count = 0;
				for (Document2 parsed : parse(content.getText())) {
					insert(target, DocumentConverter.convert(parsed), strategy);
					count++;
				}
				// A count of 1 gives "1 document imported."; 3 gives "3 documents imported.".
				return count + (count == 1 ? " document" : " documents") + " imported.";
			}
		};
	}

	static List<Document2> parse(String text) throws Exception {
		DocumentParser parser = new DocumentParser();
		if (parser.isArray(text)) {
			return parser.parseList(text, true);
		}
		// A closing brace, then whitespace holding a newline, then an opening brace become
		// "},\n{", so "{a:1}\n{a:2}" is parsed as "[{a:1},\n{a:2}]". Passing true rejects null
		// elements.
		String joined = text.strip().replaceAll("\\}\\s*\\n\\s*\\{", "},\n{");
		return parser.parseList("[" + joined + "]", true);
	}

	private static void insert(MongoCollection<Document> target, Document document, ExportStrategy strategy) {
		try {
			target.insertOne(document);
		} catch (MongoWriteException e) {
			// Any other write error, or any error under another strategy, is rethrown and ends the
			// job.
			if (strategy != ExportStrategy.INSERT_WITH_NEW_ID_ON_CLASH
					|| e.getError().getCategory() != ErrorCategory.DUPLICATE_KEY) {
				throw e;
			}
			// Without _id the driver gives the document a new one on insert; the parsed document
			// is changed in place, and a failure of this second insert is not caught.
			document.remove("_id");
			target.insertOne(document);
		}
	}
}
