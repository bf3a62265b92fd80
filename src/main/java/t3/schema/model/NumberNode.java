package t3.schema.model;

import app.utils.document.FieldType;

/**
 * A numeric type of a field; queries on it match every numeric BSON type.
 */
public class NumberNode extends ValueNode {
	/**
	 * Built only by ValueNode.create, for the four numeric field types.
	 */
	NumberNode(FieldNode parent, FieldType fieldType) {
		super(parent, fieldType);
	}
}
