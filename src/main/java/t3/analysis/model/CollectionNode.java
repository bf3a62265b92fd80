package t3.analysis.model;

import java.util.ArrayList;
import java.util.List;

import t3.schema.model.ObjectNode;
import t3.schema.model.ValueNode;

/**
 * The root of the explorer tree: the analyzed collection or view, whose children are the documents' top-level
 * fields.
 */
public class CollectionNode extends FieldNode {
	private final String name;
	private List<FieldNode> childList;

	public CollectionNode(t3.schema.model.FieldNode root, String name) {
		// No parent: the root ends every path and every probability chain.
		super(null, root);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPath() {
		return "";
	}

	@Override
	public boolean isCollectionView() {
		return true;
	}

	/**
	 * The explorer shows the whole tree: no field narrows it.
	 */
	public boolean isFiltered() {
		return false;
	}

	public FieldNode getFilterNode() {
		return null;
	}

	public List<FieldNode> getChildList() {
		if (childList == null) {
			childList = new ArrayList<>();
			// Built once on first use. Only object types contribute fields, and fields of several
			// object types are appended in type order.
			for (ValueNode value : getField().getTypes()) {
				if (value instanceof ObjectNode) {
					for (t3.schema.model.FieldNode field : ((ObjectNode) value).getFields()) {
						childList.add(new FieldNode(this, field));
					}
				}
			}
		}
		return childList;
	}

	@Override
	public boolean hasChildNodes() {
		return !getChildList().isEmpty();
	}

	@Override
	public double getGlobalProbability() {
		// Fixed at 1, so each descendant's global probability is the product of probabilities up
		// to here.
		return 1.0;
	}
}
