package t3.history.model;

import java.util.List;

import org.bson.types.ObjectId;

/**
 * The history records written for one operation before it ran: the id of each record and the id of the document
 * it holds, in the same order.
 */
public class OperationResult {

	private final List<ObjectId> recordIds;
	private final List<Object> documentIds;

	/**
	 * Lists are kept as passed; both hold one entry per recorded document in the same order.
	 */
	public OperationResult(List<ObjectId> recordIds, List<Object> documentIds) {
		this.recordIds = recordIds;
		this.documentIds = documentIds;
	}

	public List<ObjectId> getRecordIds() {
		return recordIds;
	}

	public List<Object> getDocumentIds() {
		return documentIds;
	}
}
