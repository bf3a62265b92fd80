package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Hides the preview pane of the Query Manager, leaving the tree the whole height, when its header is clicked.
 */
class ExportOptionsPage extends MouseAdapter {

	final BookmarkTreeView view;

	ExportOptionsPage(BookmarkTreeView view) {
		this.view = view;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// Any mouse button's release acts; the button is not checked.
		view.expandPreview();
	}
}
