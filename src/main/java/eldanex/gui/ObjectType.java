package eldanex.gui;

/**
 * What a tab or a namespace picker names below a database: nothing, a collection or a GridFS bucket.
 */
public enum ObjectType
{
	/**
	 * NONE means the name stops at the database.
	 */
	NONE, COLLECTION, BUCKET
}
