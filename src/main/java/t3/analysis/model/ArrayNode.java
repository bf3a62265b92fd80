package t3.analysis.model;

import java.util.ArrayList;
import java.util.List;

import t3.schema.model.ContainerNode;

/**
 * The array type of a field in the explorer tree; its children are the element fields, one per index or
 * one for all elements when elements were omitted.
 */
public class ArrayNode extends TypeNode {
	private List<FieldNode> items;

	ArrayNode(FieldNode parentNode, ContainerNode value) {
		super(parentNode, value);
	}

	public Object[] getItems() {
		return getItemList().toArray();
	}

	private List<FieldNode> getItemList() {
		// Built on first use and kept, so later changes to the schema node's elements are not
		// picked up.
		if (items == null) {
			items = new ArrayList<>();
			for (t3.schema.model.FieldNode field : ((ContainerNode) getValue()).getElements()) {
				items.add(new FieldNode(this, field));
			}
		}
		return items;
	}

	/**
	 * The field standing for the elements: the one for all elements, else the first element's; null for an
	 * array that never held an element.
	 */
	public FieldNode getElementField() {
		List<FieldNode> list = getItemList();
		// The all-elements field wins wherever it sits in the list.
		for (FieldNode item : list) {
			if (item.getField().isElementTypeSummary()) {
				return item;
			}
		}
		// Otherwise the first element's field is used.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public boolean hasChildNodes() {
		return !getItemList().isEmpty();
	}
}
