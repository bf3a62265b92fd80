package t3.schema.model;

import java.util.Collections;
import java.util.Map;

import app.utils.document.FieldType;

/**
 * One type seen in a field, with the values recorded for it.
 */
public class ValueNode extends SchemaNode {
	private final FieldType fieldType;
	/**
	 * Empty until a ValueTracker flush hands the node its counts.
	 */
	private Map<Object, Long> valueCounts = Collections.emptyMap();

	protected ValueNode(FieldNode parent, FieldType fieldType) {
		super(parent);
		this.fieldType = fieldType;
	}

	/**
	 * Objects and arrays get nodes that hold fields, numeric types a NumberNode, and every other
	 * type a plain ValueNode.
	 */
	static ValueNode create(FieldNode parent, FieldType type) {
		if (type == FieldType.OBJECT) {
			return new ObjectNode(parent);
		} else if (type == FieldType.ARRAY) {
			return new ContainerNode(parent);
		} else if (type == FieldType.NUMBER || type == FieldType.NUMBER_INT || type == FieldType.NUMBER_LONG
				|| type == FieldType.NUMBER_DECIMAL) {
			return new NumberNode(parent, type);
		}
		return new ValueNode(parent, type);
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public FieldNode getParentField() {
		return (FieldNode) getParentNode();
	}

	/**
	 * The array this value is an element of, or null.
	 */
	public ContainerNode getContainer() {
		// Element fields hang under a ContainerNode and object fields under an ObjectNode; only
		// the first yields a container.
		SchemaNode holder = getParentField().getParentNode();
		return holder instanceof ContainerNode ? (ContainerNode) holder : null;
	}

	/**
	 * The most frequent values seen, with how often each was seen.
	 */
	public Map<Object, Long> getValueCounts() {
		return valueCounts;
	}

	void setValueCounts(Map<Object, Long> valueCounts) {
		this.valueCounts = valueCounts;
	}
}
