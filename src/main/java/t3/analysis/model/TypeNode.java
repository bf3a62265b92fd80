package t3.analysis.model;

import app.utils.document.FieldType;
import t3.schema.model.ContainerNode;
import t3.schema.model.ObjectNode;
import t3.schema.model.ValueNode;

/**
 * One type seen in a field of the explorer tree.
 */
public class TypeNode extends PathNode {

	protected TypeNode(FieldNode parentNode, ValueNode value) {
		super(parentNode, value);
	}

	static TypeNode of(FieldNode parentNode, ValueNode value) {
		// ObjectNode is tested first, so a value that is both becomes an EntryNode.
		if (value instanceof ObjectNode) {
			return new EntryNode(parentNode, (ObjectNode) value);
		} else if (value instanceof ContainerNode) {
			return new ArrayNode(parentNode, (ContainerNode) value);
		}
		return new TypeNode(parentNode, value);
	}

	public ValueNode getValue() {
		return (ValueNode) getSchemaNode();
	}

	public FieldType getFieldType() {
		return getValue().getFieldType();
	}

	@Override
	public String getName() {
		return getFieldType().toString();
	}

	/**
	 * Whether this is a type of the elements of an array, counted over all its elements.
	 */
	public boolean isElementsNode() {
		// Delegates to the parent field of the schema value.
		return getValue().getParentField().isElementTypeSummary();
	}

	@Override
	public boolean hasChildNodes() {
		// Plain types are leaves; EntryNode and ArrayNode override this.
		return false;
	}
}
