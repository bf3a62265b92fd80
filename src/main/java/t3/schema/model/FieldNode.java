package t3.schema.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.FieldType;

/**
 * A field of the schema tree with one value node per type seen in it. Array elements are fields
 * keyed by their index; in summary mode one field per array stands for all its elements.
 */
public class FieldNode extends SchemaNode {
	private final String key;
	private final boolean indexed;
	private final boolean elementTypeSummary;
	private final Map<FieldType, ValueNode> values = new LinkedHashMap<>();
	private FieldType type;

	public FieldNode(ValueNode parent, String key, boolean indexed, boolean elementTypeSummary) {
		super(parent);
		this.key = key;
		this.indexed = indexed;
		this.elementTypeSummary = elementTypeSummary;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Same as the key, so array element fields are named by their index.
	 */
	public String getName() {
		return key;
	}

	public boolean isRoot() {
		return getParentNode() == null;
	}

	public boolean isIndexed() {
		return indexed;
	}

	public boolean isElementTypeSummary() {
		return elementTypeSummary;
	}

	/**
	 * Elements are kept by position, so no field stands for a whole array.
	 */
	public boolean isArray() {
		return false;
	}

	public boolean isUnwound() {
		return false;
	}

	/**
	 * The field that holds this field's object or array, null for the root and its direct fields'
	 * parent root.
	 */
	public FieldNode getParent() {
		SchemaNode parentValue = getParentNode();
		// Fields hang under value nodes, so the field holding this one is two steps up.
		return parentValue == null ? null : (FieldNode) parentValue.getParentNode();
	}

	/**
	 * The dotted path from the root, for example "a.0.b".
	 */
	public String getPath() {
		FieldNode parent = getParent();
		// The root's key is empty, so its direct fields get no prefix: field b inside element 0 of
		// array a gives "a.0.b".
		if (parent == null || parent.isRoot()) {
			return key;
		}
		return parent.getPath() + "." + key;
	}

	/**
	 * Counts one occurrence of this field holding a value of the type; the analysis calls it on
	 * the root once per document.
	 */
	public void setType(FieldType type) {
		// Overwrites the type, so getValue follows the latest call.
		this.type = type;
		markVisited();
		getOrAddValue(type).markVisited();
	}

	/**
	 * The value node of the type last set with setType.
	 */
	public ValueNode getValue() {
		// Before any setType the type is null, and a node for the null type is added.
		return getOrAddValue(type);
	}

	public ValueNode getOrAddValue(FieldType type) {
		// One node per type, in first-seen order; the node's class follows the type.
		return values.computeIfAbsent(type, t -> ValueNode.create(this, t));
	}

	public List<ValueNode> getTypes() {
		return new ArrayList<>(values.values());
	}
}
