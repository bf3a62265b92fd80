package utils.docsview;

/**
 * The collection an ObjectId field refers to: its database and collection.
 */
public class DocumentIdentity {

	/**
	 * Both names are fixed when the identity is created and never change.
	 */
	private final String database;
	private final String collection;

	public DocumentIdentity(String database, String collection) {
		this.database = database;
		this.collection = collection;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}
}
