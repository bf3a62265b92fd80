package t3.utils.model;

/**
 * A database as the connection tree shows it; finds its collections among the tree's nodes.
 */
public class MongoDatabase2 {

	/**
	 * This is the tree node that collections are looked up in by name.
	 */
	private final t3.utils.tree.MongoCollection2 node;

	public MongoDatabase2(t3.utils.tree.MongoCollection2 node) {
		this.node = node;
	}

	/**
	 * The collection of that name, or null when the tree has none.
	 */
	public MongoCollection2 getCollection(String name) {
		t3.utils.tree.CollectionRef collection = node.findCollectionByName(name);
		// A found node is wrapped in the model type, so callers never get the tree node itself.
		return collection == null ? null : new MongoCollection2(collection);
	}
}
