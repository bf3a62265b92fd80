package t3.history.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.bson.types.ObjectId;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import app.secure.store.SecureCollections;

/**
 * Writes the collection history of an update or delete: before it runs, one record per selected document with the
 * document as it was; after an update, each record gets the document as it became.
 */
public final class OperationHooks {

	private OperationHooks() {
	}

	/**
	 * Records the documents the operation selects when the options ask for it and record its type (updates or
	 * deletes); empty when nothing is recorded.
	 */
	public static CompletableFuture<Optional<OperationResult>> record(Operation operation, Optional<OperationOptions> options) {
		if (options.isEmpty() || !options.get().shouldRecord() || !(operation.getType() == OperationType.Update
				? options.get().isRecordUpdates() : options.get().isRecordDeletes())) {
			return CompletableFuture.completedFuture(Optional.empty());
		}
		MongoDatabase db = operation.getConnection().getDatabase(operation.getDatabase());
		MongoCollection<Document> history = db.getCollection(SecureCollections.storeName(operation.getCollection()));
		List<ObjectId> recordIds = new ArrayList<>();
		List<Object> documentIds = new ArrayList<>();
		Date time = new Date();
		var found = db.getCollection(operation.getCollection()).find(operation.getQuery() == null ? new Document() : operation.getQuery());
		if (operation.getType() == OperationType.Update && !operation.isMulti()) {
			found = found.limit(1);
		}
		for (Document before : found) {
			ObjectId recordId = new ObjectId();
			history.insertOne(new Document("_id", recordId)
					.append("documentId", before.get("_id"))
					.append("time", time)
					.append("type", operation.getType().name())
					.append("before", before));
			recordIds.add(recordId);
			documentIds.add(before.get("_id"));
		}
		return CompletableFuture.completedFuture(Optional.of(new OperationResult(recordIds, documentIds)));
	}

	/**
	 * Completes the records after the operation ran: an update's records get the documents' new state.
	 */
	public static void complete(Operation operation, OperationResult entry, Object result) {
		if (operation.getType() != OperationType.Update) {
			return;
		}
		MongoDatabase db = operation.getConnection().getDatabase(operation.getDatabase());
		MongoCollection<Document> history = db.getCollection(SecureCollections.storeName(operation.getCollection()));
		MongoCollection<Document> collection = db.getCollection(operation.getCollection());
		for (int i = 0; i < entry.getRecordIds().size(); i++) {
			Document after = collection.find(Filters.eq("_id", entry.getDocumentIds().get(i))).first();
			history.updateOne(Filters.eq("_id", entry.getRecordIds().get(i)), Updates.set("after", after));
		}
	}
}
