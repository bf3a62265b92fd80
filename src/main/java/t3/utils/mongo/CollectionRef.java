package t3.utils.mongo;

import java.util.UUID;

/**
 * A reference to a collection on one connection.
 */
public interface CollectionRef extends MongoNode {

	MongoDatabase2 getDatabase();

	/**
	 * This tells apart collections with the same names on different connections.
	 */
	UUID getConnectionId();
}
