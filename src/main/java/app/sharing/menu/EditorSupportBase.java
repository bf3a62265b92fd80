package app.sharing.menu;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.MenuListener;

/**
 * A node of the My Resources tree: a group, a folder or an item, with its parent and children.
 */
public abstract class EditorSupportBase {

	private final EditorSupportBase parent;
	private final List<EditorSupportBase> children = new ArrayList<>();

	protected EditorSupportBase(EditorSupportBase parent) {
		this.parent = parent;
		// Construction attaches the node to its parent, so build order becomes child order. Top
		// nodes have a null parent.
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public EditorSupportBase getParent() {
		return parent;
	}

	public List<EditorSupportBase> getChildren() {
		return children;
	}

	public abstract String getLabel();

	public boolean isFolder() {
		return false;
	}

	public boolean canModify() {
		return true;
	}

	/**
	 * Listens for the context menu of the tree the node is shown in; the tree's root node holds that menu.
	 */
	public void addMenuListener(MenuListener listener) {
		// The call walks up to a node that overrides this, as MenuRoot does. A null parent on the
		// way throws NullPointerException.
		parent.addMenuListener(listener);
	}
}
