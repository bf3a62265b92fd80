package utils.docsview;

import java.util.function.BiConsumer;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.history.model.OperationOptions;
import t3.utils.connman.ServerConnection;
import t3.utils.mongo.DocumentConverter;
import app.utils.document.Document2;

/**
 * Runs the writes of a documents view against its server, for the tasks the view starts.
 */
public class DocsViewController {

	public MongoCollection<Document> getCollection(ServerConnection connection, String databaseName, String collectionName) {
		// Each call builds a new DocumentWrites for the given connection, database and collection.
		return new DocumentWrites(connection, databaseName, collectionName).getCollection();
	}

	/**
	 * Replaces the old document, found by its _id, with the new one; a failure goes to the callback as (message,
	 * error). Returns the number of documents modified.
	 */
	public long replaceDocument(ServerConnection connection, String databaseName, String collectionName, Document2 oldDocument,
			Document2 newDocument, BiConsumer updateCallback, OperationOptions options) {
		Object id = oldDocument.getDocumentId();
		Document replacement = DocumentConverter.convert(newDocument);
		// Puts the old _id on the replacement, so it keeps the identity of the document the filter
		// matches even if the new one lacks or changes _id.
		replacement.put("_id", id);
		try {
			// The modified count is 0 when no document has that _id, or when the replacement
			// equals the stored document.
			return getCollection(connection, databaseName, collectionName).replaceOne(Filters.eq("_id", id), replacement).getModifiedCount();
		} catch (RuntimeException e) {
			Logger.error(e, "Failed to replace document {}", id);
			updateCallback.accept("Couldn't update document", e);
			// A return of 0 also follows a failure; the callback has already received the message
			// and the error.
			return 0;
		}
	}
}
