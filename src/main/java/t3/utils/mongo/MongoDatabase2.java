package t3.utils.mongo;

/**
 * A database of a server.
 */
public interface MongoDatabase2 extends MongoNode {
}
