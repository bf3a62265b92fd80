/*
 * Shows a resource model as an SWT tree and lets a subclass fill the tree's context menu. The
 * constructor wires the model to a root node that forwards menu listeners to the tree's menu, asks
 * the subclass for its menu items, then loads once. Each load ends in show, which rebuilds every
 * tree item from the model's top nodes. Tree items carry their node as data, which is how find
 * maps a node back to its item.
 */
package app.sharing.menu;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import eldanex.gui.MainWindow;
import t3.utils.widgets.WidgetFactoryBase;

/**
 * The tree of the My Resources pane: it shows the nodes of its model and lets a subclass fill the tree's context
 * menu for the selected node.
 */
public abstract class ProfilerCanvas extends Composite {

	protected final MainWindow appWindow;
	protected final Tree tree;
	protected final GridLayoutBuilder model;
	private final ConnectionNavigator navigator;

	protected ProfilerCanvas(MainWindow appWindow, Composite parent, WidgetFactoryBase<Tree> factory) {
		super(parent, SWT.NONE);
		this.appWindow = appWindow;
		setLayout(new FillLayout());
		tree = factory.create(this);
		navigator = new ConnectionNavigator(appWindow);
		Menu menu = new Menu(tree);
		MenuRoot root = new MenuRoot(menu);
		model = new GridLayoutBuilder(root, this::show);
		tree.setMenu(menu);
		// populateMenu runs while this constructor is still running, so fields that a subclass
		// declares are not yet assigned when it is called.
		populateMenu(menu, root);
		// Must come after the menu and model are set up, because the model's reload calls show
		// directly at its end.
		reload();
	}

	public abstract void populateMenu(Menu menu, EditorSupportBase rclick);

	public void reload() {
		model.reload();
	}

	/**
	 * Reads the resources again; the local ones are read at once.
	 */
	public void beginLoad() {
		reload();
	}

	ConnectionNavigator navigator() {
		return navigator;
	}

	protected MenuItem addItem(Menu menu, String text, Consumer<SelectionEvent> action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, e -> action.accept(new SelectionEvent(e)));
		return item;
	}

	/**
	 * Adds the item that expands or collapses the node.
	 */
	protected MenuItem addDefaultItem(EditorSupportBase node, Menu menu) {
		// The expanded state is read when the menu item is built, so the action toggles from that
		// state, not from the state at the time of the click.
		TreeItem treeItem = find(tree.getItems(), node);
		boolean expanded = treeItem != null && treeItem.getExpanded();
		return addItem(menu, expanded ? "Collapse" : "Expand", e -> {
			if (treeItem != null && !treeItem.isDisposed()) {
				treeItem.setExpanded(!expanded);
			}
		});
	}

	private void show(List<EditorSupportBase> roots) {
		if (tree.isDisposed()) {
			return;
		}
		// Redraw is off while all items are removed and rebuilt, so the tree paints once at the
		// end.
		tree.setRedraw(false);
		tree.removeAll();
		for (EditorSupportBase root : roots) {
			fill(new TreeItem(tree, SWT.NONE), root);
		}
		tree.setRedraw(true);
	}

	private static void fill(TreeItem item, EditorSupportBase node) {
		// String.valueOf turns a null label into the text null instead of failing.
		item.setText(String.valueOf(node.getLabel()));
		item.setData(node);
		for (EditorSupportBase child : node.getChildren()) {
			fill(new TreeItem(item, SWT.NONE), child);
		}
	}

	private static TreeItem find(TreeItem[] items, EditorSupportBase node) {
		for (TreeItem item : items) {
			// Compared by identity, not equals; the search goes depth first and returns the first
			// match, or null.
			if (item.getData() == node) {
				return item;
			}
			TreeItem found = find(item.getItems(), node);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The node above the tree's top nodes, which holds the tree's context menu.
	 */
	private static final class MenuRoot extends EditorSupportBase {

		private final Menu menu;

		MenuRoot(Menu menu) {
			super(null);
			this.menu = menu;
		}

		@Override
		public String getLabel() {
			return "";
		}

		@Override
		public void addMenuListener(MenuListener listener) {
			menu.addMenuListener(listener);
		}
	}
}
