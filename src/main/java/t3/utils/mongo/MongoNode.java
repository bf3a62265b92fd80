package t3.utils.mongo;

/**
 * A named part of a server's data (the server, a database or a collection), inside its parent.
 */
public interface MongoNode {

	/**
	 * This is the node's own name, not qualified by its namespace.
	 */
	String getName();

	MongoNode getParent();

	/**
	 * The part this node's name is qualified by.
	 */
	MongoNode getNamespace();
}
