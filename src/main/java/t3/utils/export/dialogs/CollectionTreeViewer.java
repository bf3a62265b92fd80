/*
 * Shows the databases and collections of a dump as a check box tree whose input is the list given
 * to create, with databases at the top level and their collections below them. Check box clicks go
 * to check, which keeps a database's tri-state in line with its collections; renames go through
 * the cell editor, which sets the item's name. After either change, changed walks up the parent
 * composites to the first ContentChangeListener; with none on the way, nothing is reported. A
 * renamed item is drawn with its source name, and a collection without metadata gets a note.
 */
package t3.utils.export.dialogs;

import java.util.List;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.ContentChangeListener;
import app.utils.TriState;

/**
 * The databases and collections of a BSON dump as a tree with check boxes: ticking a database ticks its collections,
 * and a double click renames the database or collection the item is restored to. Each change is reported to the
 * {@link ContentChangeListener} the viewer sits in.
 */
class CollectionTreeViewer extends Composite implements CheckStateOwner {

	private final Label title;
	private final CheckboxTreeViewer viewer;
	/**
	 * One provider serves the tooltip of every collection row.
	 */
	private final CollectionNameLabelProvider collectionLabels = new CollectionNameLabelProvider();

	private CollectionTreeViewer(Composite parent, List<NodeRegistry> entries) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		title = new Label(this, SWT.NONE);
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Composite treeArea = new Composite(this, SWT.NONE);
		treeArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TreeColumnLayout columns = new TreeColumnLayout();
		treeArea.setLayout(columns);
		viewer = new CheckboxTreeViewer(treeArea, SWT.BORDER | SWT.FULL_SELECTION);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				// Top-level rows come from the input list.
				return ((List<?>) input).toArray();
			}

			@Override
			public Object[] getChildren(Object element) {
				return element instanceof DatabaseNode ? ((DatabaseNode) element).getCollections().toArray() : new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return element instanceof CollectionItem ? ((CollectionItem) element).getDatabase() : null;
			}

			@Override
			public boolean hasChildren(Object element) {
				// Only databases have children, so a collection, or a database with no
				// collections, shows no expand arrow.
				return element instanceof DatabaseNode && !((DatabaseNode) element).getCollections().isEmpty();
			}
		});
		viewer.setCheckStateProvider(new CheckStateProvider(this));
		// Every check box click goes through check, which updates the model and then refreshes the
		// whole tree.
		viewer.addCheckStateListener(event -> check((CheckableItem) event.getElement(), event.getChecked()));
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
		columns.setColumnData(column.getColumn(), new ColumnWeightData(100));
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CheckableItem item = (CheckableItem) element;
				// A renamed item shows both names, e.g. "sales  (from shop)"; a collection without
				// metadata also gets "  (no metadata)" appended.
				String text = item.isRenamed() ? item.getName() + "  (from " + item.getSourceName() + ")" : item.getName();
				return element instanceof CollectionItem && !((CollectionItem) element).hasMetadata() ? text + "  (no metadata)" : text;
			}

			@Override
			public String getToolTipText(Object element) {
				// Collections take their tooltip from the shared provider; databases get one that
				// names their target database.
				return element instanceof CollectionItem ? collectionLabels.getToolTipText(element)
						: "Will be restored to database '" + ((CheckableItem) element).getName() + "'\n\nDouble-click to change";
			}
		});
		column.setEditingSupport(new EditingSupport(viewer) {
			private TextCellEditor cellEditor;

			@Override
			protected CellEditor getCellEditor(Object element) {
				// One text editor is made on first use and reused for every row.
				if (cellEditor == null) {
					cellEditor = new TextCellEditor(viewer.getTree());
				}
				return cellEditor;
			}

			@Override
			protected boolean canEdit(Object element) {
				// Databases and collections alike can be renamed.
				return true;
			}

			@Override
			protected Object getValue(Object element) {
				return ((CheckableItem) element).getName();
			}

			@Override
			protected void setValue(Object element, Object value) {
				// Blank text or an unchanged name is ignored and reports no change; "  orders " is
				// stored as "orders".
				String name = ((String) value).trim();
				if (!name.isEmpty() && !name.equals(((CheckableItem) element).getName())) {
					((CheckableItem) element).setName(name);
					// Redraws only this row so that it shows the new name.
					viewer.update(element, null);
					changed();
				}
			}
		});
		TreeViewerEditor.create(viewer, new ColumnViewerEditorActivationStrategy(viewer) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				// Editing starts only on a double click or from code, so a single click just
				// selects the row.
				return event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
						|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
			}
		}, ColumnViewerEditor.DEFAULT);
		// Without this, the label provider's getToolTipText is not shown.
		ColumnViewerToolTipSupport.enableFor(viewer);
		viewer.setInput(entries);
	}

	static CollectionTreeViewer create(Composite parent, List<NodeRegistry> entries) {
		return new CollectionTreeViewer(parent, entries);
	}

	void setTitle(String text) {
		title.setText(text);
	}

	void addNode(DatabaseNode node) {
		// Appends the node as a new top-level row.
		viewer.add(viewer.getInput(), node);
	}

	void expandAll() {
		viewer.expandAll();
	}

	void refresh() {
		viewer.refresh();
	}

	/**
	 * Ticks or unticks the item; a database passes it to its collections, a collection makes its database ticked,
	 * partly ticked or unticked.
	 */
	void check(CheckableItem item, boolean checked) {
		// A click yields only TRUE or FALSE; MIDDLE comes only from the database rule below.
		TriState state = checked ? TriState.TRUE : TriState.FALSE;
		item.setCheckState(state);
		// A database passes its new state to every collection, which also clears any partial
		// state.
		if (item instanceof DatabaseNode) {
			((DatabaseNode) item).getCollections().forEach(collection -> collection.setCheckState(state));
		} else {
			DatabaseNode database = ((CollectionItem) item).getDatabase();
			// Only fully ticked collections count: with 3 collections, 3 ticked gives TRUE, 1
			// gives MIDDLE and 0 gives FALSE.
			long ticked = database.getCollections().stream().filter(c -> c.getCheckState() == TriState.TRUE).count();
			database.setCheckState(ticked == database.getCollections().size() ? TriState.TRUE : ticked > 0 ? TriState.MIDDLE : TriState.FALSE);
		}
		// A full refresh, so the parent's and the siblings' check boxes show their new states.
		viewer.refresh();
		changed();
	}

	private void changed() {
		// Stops at the first ContentChangeListener found, so listeners further up are not told.
		for (Composite parent = getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof ContentChangeListener) {
				((ContentChangeListener) parent).contentChanged();
				return;
			}
		}
	}
}
