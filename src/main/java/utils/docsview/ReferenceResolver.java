package utils.docsview;

import com.mongodb.DBRef;

import app.utils.DbRefInfo;
import app.utils.document.DocumentField;
import t3.utils.mongo.DocumentReader;

/**
 * Reads the target of a DBRef field: a driver DBRef value, or an embedded { $ref, $id, $db } object.
 */
public class ReferenceResolver {

	/**
	 * A driver DBRef gives all three parts; in the embedded form, each missing child yields null.
	 */
	public DbRefInfo resolve(DocumentField field) {
		Object value = field.getValue();
		if (value instanceof DBRef) {
			DBRef ref = (DBRef) value;
			return new DbRefInfo(ref.getId(), ref.getDatabaseName(), ref.getCollectionName());
		}
		DocumentField ref = field.getChild("$ref");
		DocumentField id = field.getChild("$id");
		DocumentField db = field.getChild("$db");
		return new DbRefInfo(id == null ? null : new DocumentReader().value(id), db == null ? null : db.getValue(),
				ref == null ? null : ref.getValue());
	}
}
