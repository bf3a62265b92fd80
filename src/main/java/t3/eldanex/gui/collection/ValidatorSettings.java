package t3.eldanex.gui.collection;

import org.bson.BsonDocument;

/**
 * The validator document and its level and action, as entered for a new collection.
 */
public class ValidatorSettings
{
	/**
	 * Null or empty means no validator; level and action are then not sent.
	 */
	public BsonDocument validator;
	public String validationLevel;
	public String validationAction;
}
