package t3.utils.export.sql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.fieldtree.CheckState;

/**
 * A node of the field-selection tree of an export unit: a field with its tick state, its children, whether it
 * was added by the user (custom) and whether the filter shows it.
 */
public abstract class FieldTreeNode {
	private CheckState checkState;
	protected boolean custom;
	protected boolean visible = true;
	protected boolean enabled = true;
	private FieldTreeNode parent;
	/**
	 * The list order is the shown order; sorting and moving reorder it in place.
	 */
	private final List<FieldTreeNode> children = new ArrayList<>();

	protected FieldTreeNode(CheckState checkState, boolean custom) {
		this.checkState = checkState;
		this.custom = custom;
	}

	public abstract String getFieldName();

	public abstract void setFieldName(String name);

	public abstract String getDisplayName();

	public abstract boolean isEquivalentTo(FieldTreeNode other);

	public abstract Map toMap();

	public abstract FieldTreeNode copy();

	/**
	 * The tree a map of {@link #toMap()} holds.
	 */
	public static FieldTreeNode deserialize(Map map) {
		// Only the "SQLFieldTreeEntry" type is known; any other type, a missing one included,
		// throws.
		if (!"SQLFieldTreeEntry".equals(map.get("type"))) {
			throw new IllegalArgumentException("Unknown field tree type " + map.get("type"));
		}
		return SqlFieldTreeEntry.fromMap(map);
	}

	public CheckState getCheckState() {
		return checkState;
	}

	public void setCheckState(CheckState checkState) {
		this.checkState = checkState;
	}

	/**
	 * True when ticked fully or in part.
	 */
	public boolean isChecked() {
		// Any state but UNCHECKED counts as ticked.
		return checkState != CheckState.UNCHECKED;
	}

	public boolean isCustom() {
		return custom;
	}

	public FieldTreeNode getParent() {
		return parent;
	}

	/**
	 * The children in their shown order; the list may be reordered in place.
	 */
	public List<FieldTreeNode> getChildren() {
		return children;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public FieldTreeNode getChild(String fieldName) {
		// The first child whose name matches exactly, case included; null if there is none.
		return children.stream().filter(child -> child.getFieldName().equals(fieldName)).findFirst().orElse(null);
	}

	public void addChild(FieldTreeNode child) {
		// The parent link is what getPath and removal from the tree rely on.
		child.parent = this;
		children.add(child);
	}

	public void removeChild(FieldTreeNode child) {
		children.remove(child);
		child.parent = null;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public List<FieldTreeNode> getVisibleChildren() {
		return children.stream().filter(FieldTreeNode::isVisible).toList();
	}

	public boolean isSameNode(FieldTreeNode other) {
		// This tests identity, whereas isEquivalentTo compares the fields.
		return this == other;
	}

	/**
	 * Every node below this one, parents before their children.
	 */
	public List<FieldTreeNode> getDescendants() {
		List<FieldTreeNode> descendants = new ArrayList<>();
		// Depth first, parents before children: a with child b, then c, gives a, b, c.
		for (FieldTreeNode child : children) {
			descendants.add(child);
			descendants.addAll(child.getDescendants());
		}
		return descendants;
	}

	public List<FieldTreeNode> getAllFields() {
		return getDescendants();
	}

	/**
	 * The dotted path of field names from the top of the tree (the root has no name).
	 */
	public String getPath() {
		// Top-level fields carry no prefix, so a nested path reads "address.city", not
		// ".address.city".
		if (parent == null || parent.parent == null) {
			return getFieldName();
		}
		return parent.getPath() + "." + getFieldName();
	}

	/**
	 * Ticks the fields as they were ticked in the earlier tree (matched by path); fields it did not have are
	 * unticked.
	 */
	public void restoreSelection(FieldTreeNode earlier) {
		Map<String, CheckState> states = new HashMap<>();
		// If two earlier nodes share a path, the later one's state wins.
		earlier.getDescendants().forEach(node -> states.put(node.getPath(), node.getCheckState()));
		// Fields new to this tree, custom ones included, come out unticked.
		getDescendants().forEach(node -> node.setCheckState(states.getOrDefault(node.getPath(), CheckState.UNCHECKED)));
	}
}
