package t3.utils.export.dialogs;

/**
 * A collection chosen for a BSON restore: its namespace in the dump and the database and collection it is restored
 * to.
 */
class CollectionMapping {

	private final String sourceDatabase;
	private final String sourceCollection;
	private final String database;
	private final String collection;

	CollectionMapping(String sourceDatabase, String sourceCollection, String database, String collection) {
		this.sourceDatabase = sourceDatabase;
		this.sourceCollection = sourceCollection;
		this.database = database;
		this.collection = collection;
	}

	public String getSourceDatabase() {
		return sourceDatabase;
	}

	public String getSourceCollection() {
		return sourceCollection;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	@Override
	public String toString() {
		return sourceDatabase + "." + sourceCollection;
	}
}
