/*
 * Shows the non-temporary entries of a CollectionConfig as a multi-selection JFace tree. The
 * content provider builds each level by filtering all entries on their parent id, with null as the
 * parent of the top level. The label provider appends whatever the current item decorator returns
 * to each name. Callers can swap the decorator to relabel every item, listen to selection changes,
 * and read the selection either raw or narrowed, through the overridable resolve step, to
 * connections that are not groups.
 */
package t3.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import t3.utils.connman.repository.CollectionConfig;

/**
 * A multi-selection tree of the saved connections and their groups.
 */
public class ConnectionTree extends Composite {

	private final TreeViewer treeViewer;
	/**
	 * Returns null for every item by default, so labels start as the bare name.
	 */
	private Function<ConnectionInfo, String> itemDecorator = connection -> null;

	public ConnectionTree(Composite parent, CollectionConfig connections) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		treeViewer = new TreeViewer(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		treeViewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return children(connections, null);
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				return children(connections, ((ConnectionInfo) parentElement).getId());
			}

			@Override
			public Object getParent(Object element) {
				return connections.findById(((ConnectionInfo) element).getParentId());
			}

			@Override
			public boolean hasChildren(Object element) {
				// Only groups can expand, and an empty group shows no expander; this runs a full
				// filter over all entries for each element asked about.
				return ((ConnectionInfo) element).isGroup() && getChildren(element).length > 0;
			}
		});
		treeViewer.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ConnectionInfo connection = (ConnectionInfo) element;
				String decoration = itemDecorator.apply(connection);
				return decoration == null ? connection.getName() : connection.getName() + " " + decoration;
			}
		});
		treeViewer.setInput(connections);
	}

	/**
	 * Scans every entry on each call, so the cost of one tree level grows with the whole
	 * collection; a null parentId selects the top-level entries because Objects.equals treats two
	 * nulls as equal.
	 */
	private static Object[] children(CollectionConfig connections, java.util.UUID parentId) {
		return connections.getAll().stream()
				.filter(c -> !c.isTemporary() && java.util.Objects.equals(parentId, c.getParentId()))
				.toArray();
	}

	/**
	 * Sets the text shown after each item's name; null shows none.
	 */
	public void setItemDecorator(Function<ConnectionInfo, String> itemDecorator) {
		this.itemDecorator = itemDecorator;
		// Refreshes so the labels already on screen are rebuilt with the new decorator.
		treeViewer.refresh();
	}

	public void onSelectionChanged(Consumer<IStructuredSelection> listener) {
		treeViewer.addSelectionChangedListener(e -> listener.accept(treeViewer.getStructuredSelection()));
	}

	public Object[] getSelectedItems() {
		return treeViewer.getStructuredSelection().toArray();
	}

	/**
	 * The selected connections, leaving out the groups.
	 */
	public List<ConnectionInfo> getSelectedConnections() {
		List<ConnectionInfo> selected = new ArrayList<>();
		for (Object item : getSelectedItems()) {
			// Subclasses can map an item through resolve; a null result drops the item.
			ConnectionInfo connection = resolve((ConnectionInfo) item);
			if (connection != null && !connection.isGroup()) {
				selected.add(connection);
			}
		}
		return selected;
	}

	protected ConnectionInfo resolve(ConnectionInfo item) {
		return item;
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	public Tree getTree() {
		return treeViewer.getTree();
	}
}
