package t3.eldanex.gui.bookmarks;

import java.util.function.BiFunction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Sorts the Query Manager tree by a column when its header is clicked; a second click turns the order round.
 */
class SortColumnListener extends SelectionAdapter {

	final BookmarkTreeView view;
	final BiFunction<?, ?, ?> byFunction;
	final TreeColumn column;

	SortColumnListener(BookmarkTreeView view, BiFunction<?, ?, ?> byFunction, TreeColumn column) {
		this.view = view;
		this.byFunction = byFunction;
		this.column = column;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		boolean sameColumn = column.getParent().getSortColumn() == column;
		// Only a repeat click on the column already sorted ascending turns descending; a new
		// column, or a descending one, starts ascending.
		int direction = sameColumn && view.comparator.getDirection() == SWT.UP ? SWT.DOWN : SWT.UP;
		view.comparator.setSort(byFunction, direction);
		view.applySortColumn(column);
	}
}
