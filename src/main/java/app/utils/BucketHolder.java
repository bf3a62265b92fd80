package app.utils;

/**
 * A tab bound to one database and collection (or GridFS bucket).
 */
public interface BucketHolder {

	String getDatabaseName();

	String getCollectionName();
}
