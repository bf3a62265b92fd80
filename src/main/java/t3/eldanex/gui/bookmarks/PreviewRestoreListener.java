package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the preview pane of the Query Manager again when its restore bar is clicked.
 */
class PreviewRestoreListener extends SelectionAdapter {

	final BookmarkTreeView view;

	PreviewRestoreListener(BookmarkTreeView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Runs on plain selection only; default selection does nothing here.
		view.collapsePreview();
	}
}
