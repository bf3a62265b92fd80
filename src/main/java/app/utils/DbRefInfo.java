package app.utils;

/**
 * The parts of a resolved DBRef: the referenced id, and its database (null where the reference names none) and
 * collection.
 */
public class DbRefInfo {

	public final Object id;
	/**
	 * Typed Object, so callers check the type before using it as a name.
	 */
	public final Object database;
	public final Object collection;

	public DbRefInfo(Object id, Object database, Object collection) {
		this.id = id;
		this.database = database;
		this.collection = collection;
	}
}
