package t3.schema.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.FieldType;

/**
 * The object type of a field, holding the fields seen in its documents.
 */
public class ObjectNode extends ValueNode {
	private final Map<String, FieldNode> fields = new LinkedHashMap<>();

	ObjectNode(FieldNode parent) {
		super(parent, FieldType.OBJECT);
	}

	public ValueNode getOrAddField(String name, FieldType type) {
		// Adds the field on first sight of its name and the type node under it. Counts are not
		// changed here.
		return fields.computeIfAbsent(name, n -> new FieldNode(this, n, false, false)).getOrAddValue(type);
	}

	public List<FieldNode> getFields() {
		// Returns a copy, in the order the names were first seen.
		return new ArrayList<>(fields.values());
	}
}
