package t3.utils.export.dialogs;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A table of collections: a double click renames one, the Delete key removes the selected ones; each change is
 * reported to onEdited.
 */
class CollectionTableView extends Composite {

	final TableViewer viewer;
	final Runnable onEdited;
	final Runnable deleteAction = this::deleteSelected;
	private final List<CollectionItem> items;

	CollectionTableView(Composite parent, List<CollectionItem> items, Runnable onEdited) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		this.items = items;
		this.onEdited = onEdited;
		viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		viewer.getTable().setHeaderVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText("Collection");
		column.getColumn().setWidth(240);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((CollectionItem) element).getName();
			}
		});
		column.setEditingSupport(new CollectionNameEditingSupport(this));
		viewer.getTable().addKeyListener(new DeleteKeyListener(this));
		viewer.setInput(items);
	}

	private void deleteSelected() {
		List<?> selected = viewer.getStructuredSelection().toList();
		if (selected.isEmpty()) {
			return;
		}
		items.removeAll(selected);
		viewer.refresh();
		onEdited.run();
	}
}
