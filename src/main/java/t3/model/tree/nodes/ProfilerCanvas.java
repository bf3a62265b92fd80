package t3.model.tree.nodes;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

import eldanex.gui.MainWindow;
import t3.sharing.QuickShareInvite;
import t3.utils.keys.KeyBindings;
import t3.utils.widgets.TreeFactory;

/**
 * The base of a saved-query tree view: it builds the tree in the area a subclass makes, its viewer and content,
 * the double-click and shortcut handling and a context menu filled for the node under the selection.
 */
public abstract class ProfilerCanvas {

	protected final Tree treeView;
	protected final TreeViewer selectionView;
	protected final Expander treeExpander;

	/**
	 * These abstract methods run inside this constructor, before any subclass field is
	 * initialized.
	 */
	protected ProfilerCanvas(MainWindow window, Composite parent, TreeFactory factory, QuickShareInvite type) {
		// Order matters: the tree needs its area, the viewer the tree, and the expander and
		// content provider the viewer.
		Composite area = createTreeArea(parent);
		treeView = factory.createTree(area);
		selectionView = createTreeViewer(treeView);
		treeExpander = new Expander(selectionView);
		createContentProvider(type);
		bindDoubleClick();
		KeyBindings keymap = new KeyBindings();
		// Bindings are registered before the map is attached to the tree.
		registerShortcuts(treeView, keymap);
		keymap.attachTo(treeView);
		Menu menu = new Menu(treeView);
		treeView.setMenu(menu);
		menu.addListener(SWT.Show, e -> {
			// Rebuilt on every show so the menu matches the current selection; it stays empty when
			// the selection is not a node.
			for (MenuItem item : menu.getItems()) {
				item.dispose();
			}
			Object node = ((IStructuredSelection) selectionView.getSelection()).getFirstElement();
			if (node instanceof BookmarkNode) {
				populateContextMenu(menu, (BookmarkNode) node);
			}
		});
	}

	protected abstract Composite createTreeArea(Composite parent);

	protected abstract TreeViewer createTreeViewer(Tree tree);

	protected abstract NodeContentProvider createContentProvider(QuickShareInvite type);

	protected abstract void bindDoubleClick();

	protected abstract void populateContextMenu(Menu menu, BookmarkNode node);

	protected abstract void refreshSearchBar();

	protected void registerShortcuts(Tree tree, KeyBindings keymap) {
	}

	/**
	 * Shows the tree with its top two levels open.
	 */
	protected void initTree(Tree tree) {
		tree.setHeaderVisible(true);
		selectionView.expandToLevel(2);
	}

	/**
	 * Opens tree nodes one level.
	 */
	public static final class Expander {

		private final TreeViewer viewer;

		Expander(TreeViewer viewer) {
			this.viewer = viewer;
		}

		public void expand(Object node) {
			// Shows the node's children but leaves them collapsed.
			viewer.expandToLevel(node, 1);
		}
	}
}
