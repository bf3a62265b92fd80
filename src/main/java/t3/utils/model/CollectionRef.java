package t3.utils.model;

/**
 * An item below a collection in the connection tree (such as an index), by the collection's node and its name.
 */
public class CollectionRef {

	/**
	 * Fully qualified, since the tree package has a class of the same name.
	 */
	private final t3.utils.tree.CollectionRef collection;
	private final String name;

	public CollectionRef(t3.utils.tree.CollectionRef collection, String name) {
		this.collection = collection;
		this.name = name;
	}

	public t3.utils.tree.CollectionRef getCollection() {
		return collection;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only admin, local and config are not user databases; null or any other name is one.
	 */
	public static boolean isUserDatabase(String databaseName) {
		// Names are compared case-sensitively, so "Admin" counts as a user database.
		return !"admin".equals(databaseName) && !"local".equals(databaseName) && !"config".equals(databaseName);
	}
}
