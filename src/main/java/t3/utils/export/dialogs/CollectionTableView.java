/*
 * Shows collections in a one-column table whose input is the list passed in, which is changed in
 * place. Deleting removes the selected items from that list, refreshes the rows and runs
 * changeCallback. Renaming and the Delete key go through helper classes that are handed this view.
 */
package t3.utils.export.dialogs;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * A table of collections: a double click renames one, the Delete key removes the selected ones; each change is
 * reported to changeCallback.
 */
class CollectionTableView extends Composite {

	final TableViewer viewer;
	final Table table;
	final Runnable changeCallback;
	/**
	 * Package-visible Runnable that runs the private deleteSelected.
	 */
	final Runnable deleteAction = this::deleteSelected;
	private final List<CollectionItem> items;

	CollectionTableView(Composite parent, List<CollectionItem> items, Runnable changeCallback) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		this.items = items;
		this.changeCallback = changeCallback;
		viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		table = viewer.getTable();
		table.setHeaderVisible(true);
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
		// The list itself is the input, so removing from it and calling refresh updates the rows.
		viewer.setInput(items);
	}

	private void deleteSelected() {
		List<?> selected = viewer.getStructuredSelection().toList();
		// With nothing selected the callback is not run, so no change is reported.
		if (selected.isEmpty()) {
			return;
		}
		items.removeAll(selected);
		viewer.refresh();
		changeCallback.run();
	}
}
