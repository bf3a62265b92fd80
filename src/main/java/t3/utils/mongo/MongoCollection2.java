package t3.utils.mongo;

/**
 * A collection of a database.
 */
public interface MongoCollection2 extends MongoNode {
}
