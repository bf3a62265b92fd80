package t3.schema.model;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.FieldType;

/**
 * The array type of a field, holding one field per element position, or in summary mode a single
 * field counting the element types.
 */
public class ContainerNode extends ValueNode {
	private final List<FieldNode> elements = new ArrayList<>();
	private FieldNode summary;

	ContainerNode(FieldNode parent) {
		super(parent, FieldType.ARRAY);
	}

	public ValueNode addElement(FieldType type, int index) {
		// Fills any gap with fields keyed by their position: index 2 on an empty array creates
		// fields "0", "1" and "2".
		while (elements.size() <= index) {
			elements.add(new FieldNode(this, String.valueOf(elements.size()), true, false));
		}
		return elements.get(index).getOrAddValue(type);
	}

	/**
	 * Counts one element of the type in summary mode.
	 */
	public void registerType(FieldType type) {
		if (summary == null) {
			// Created on the first summary-mode element and reused for all later ones.
			summary = new FieldNode(this, "[elements]", false, true);
		}
		summary.markVisited();
		summary.getOrAddValue(type).markVisited();
	}

	public List<FieldNode> getElements() {
		// Returns a copy, with the summary field last when there is one.
		List<FieldNode> result = new ArrayList<>(elements);
		if (summary != null) {
			result.add(summary);
		}
		return result;
	}
}
