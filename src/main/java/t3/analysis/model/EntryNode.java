package t3.analysis.model;

import java.util.ArrayList;
import java.util.List;

import t3.schema.model.ObjectNode;

/**
 * The object type of a field in the explorer tree; its children are the object's fields.
 */
public class EntryNode extends TypeNode {
	private List<FieldNode> entries;

	EntryNode(FieldNode parentNode, ObjectNode value) {
		super(parentNode, value);
	}

	public List<FieldNode> getEntries() {
		// Built once on first use, with one node per field of the object, in the schema node's
		// order.
		if (entries == null) {
			entries = new ArrayList<>();
			for (t3.schema.model.FieldNode field : ((ObjectNode) getValue()).getFields()) {
				entries.add(new FieldNode(this, field));
			}
		}
		return entries;
	}

	@Override
	public boolean hasChildNodes() {
		return !getEntries().isEmpty();
	}
}
