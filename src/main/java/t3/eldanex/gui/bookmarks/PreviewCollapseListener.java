package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hides the preview pane of the Query Manager, leaving the tree the whole height, when its header is clicked.
 */
class PreviewCollapseListener extends SelectionAdapter {

	final BookmarkTreeView view;

	PreviewCollapseListener(BookmarkTreeView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Runs on plain selection only; default selection, such as Enter, does nothing.
		view.expandPreview();
	}
}
