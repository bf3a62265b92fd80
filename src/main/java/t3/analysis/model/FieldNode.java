/*
 * Wraps a schema field for the explorer tree and builds its child type nodes on first request,
 * letting TypeNode.of pick each node's class. The list is cached, so getChildren and hasChildNodes
 * use the same instances.
 */
package t3.analysis.model;

import java.util.ArrayList;
import java.util.List;

import t3.schema.model.ValueNode;

/**
 * A field in the explorer tree; its children are the types seen in it.
 */
public class FieldNode extends PathNode {
	private List<TypeNode> types;

	public FieldNode(PathNode parentNode, t3.schema.model.FieldNode field) {
		super(parentNode, field);
	}

	public t3.schema.model.FieldNode getField() {
		return (t3.schema.model.FieldNode) getSchemaNode();
	}

	@Override
	public String getName() {
		return getField().getName();
	}

	public String getPath() {
		return getField().getPath();
	}

	public boolean isCollectionView() {
		return false;
	}

	public List<TypeNode> getTypes() {
		// Built once; later calls return these same nodes, so a comment kept on one of them
		// survives.
		if (types == null) {
			types = new ArrayList<>();
			for (ValueNode value : getField().getTypes()) {
				types.add(TypeNode.of(this, value));
			}
		}
		return types;
	}

	public List<TypeNode> getChildren() {
		return getTypes();
	}

	@Override
	public boolean hasChildNodes() {
		return !getTypes().isEmpty();
	}
}
