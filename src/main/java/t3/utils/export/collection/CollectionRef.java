package t3.utils.export.collection;

/**
 * The collection an export unit of format COLLECTION writes to.
 */
public class CollectionRef {
	private final String database;
	private final String collection;

	public CollectionRef(String database, String collection) {
		this.database = database;
		this.collection = collection;
	}

	/**
	 * The reference a "database.collection" text names (the collection name may hold dots).
	 */
	public static CollectionRef parse(String namespace) {
		int dot = namespace.indexOf('.');
		return new CollectionRef(namespace.substring(0, dot), namespace.substring(dot + 1));
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	@Override
	public String toString() {
		return database + "." + collection;
	}
}
