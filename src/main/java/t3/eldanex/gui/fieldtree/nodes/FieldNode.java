package t3.eldanex.gui.fieldtree.nodes;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the extraction configuration tree: a named field with its parent and children.
 */
public class FieldNode implements CollectionConfig {

	protected final List<FieldNode> children = new ArrayList<>();

	protected FieldNode parent;

	protected String name;

	protected String fieldPath;

	public FieldNode(final String name, final String fieldPath) {
		this.name = name;
		this.fieldPath = fieldPath;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getFieldPath() {
		return fieldPath;
	}

	public void setFieldPath(final String fieldPath) {
		this.fieldPath = fieldPath;
	}

	/**
	 * The name with the names of the parents, e.g. "a.b"; the root array adds nothing.
	 */
	public String getQualifiedName() {
		// Children of the root array start a new name, so the array adds no leading dot.
		if (parent == null || parent instanceof FieldNodeArray) {
			return name;
		}
		final String parentName = parent.getQualifiedName();
		// An empty parent name, such as an UnwindNode's, gives "b" rather than ".b".
		return parentName.isEmpty() ? name : parentName + "." + name;
	}

	public FieldNode getParent() {
		return parent;
	}

	@Override
	public List<FieldNode> getChildren() {
		return children;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public void addChild(final FieldNode child) {
		// A child still under another parent stays in that parent's list too; remove it there
		// first.
		child.parent = this;
		children.add(child);
	}

	public void removeChild(final FieldNode child) {
		children.remove(child);
		child.parent = null;
	}
}
