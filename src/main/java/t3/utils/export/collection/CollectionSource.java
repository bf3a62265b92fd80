package t3.utils.export.collection;

import java.util.UUID;

import org.bson.Document;

import com.mongodb.client.MongoIterable;

import t3.eldanex.gui.fieldtree.FieldTree;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;

/**
 * All documents of a collection of a connection known by its id.
 */
public class CollectionSource extends t3.utils.export.source.CollectionSource {
	private final UUID connectionId;

	public CollectionSource(UUID connectionId, String database, String collection) {
		// nameOf is static because it has to run before the super constructor. An id with no known
		// connection passes a null name.
		super(nameOf(connectionId), database, collection);
		this.connectionId = connectionId;
	}

	private static String nameOf(UUID connectionId) {
		var connection = ConnectionManager.getInstance().getConnection(connectionId);
		return connection == null ? null : connection.getName();
	}

	public UUID getConnectionId() {
		return connectionId;
	}

	public String getCollection() {
		return collection;
	}

	/**
	 * The documents the field tree's scan reads from this collection on the connection.
	 */
	public ExportJob.ScanRequest createScanRequest(ServerConnection connection, FieldTree fieldTree) {
		MongoIterable<Document> documents = createScanQuery(connection, fieldTree.getScanSettings());
		return new ExportJob.ScanRequest(documents, fieldTree);
	}
}
