package app.utils;

import t3.utils.connman.ServerConnection;

/**
 * A tab bound to one database and collection (or GridFS bucket).
 */
public interface BucketHolder {

	String getDatabaseName();

	/**
	 * With the database name, names the one namespace the tab is bound to.
	 */
	String getCollectionName();

	/**
	 * A bucket of the connection's database changed; a null bucket means any bucket of it.
	 */
	default void onBucketChanged(ServerConnection connection, String database, String bucket) {
	}
}
