package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Shows the preview pane of the Query Manager again when its restore bar is clicked.
 */
class ProfilerColumnSet extends MouseAdapter {

	final BookmarkTreeView view;

	ProfilerColumnSet(BookmarkTreeView view) {
		this.view = view;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// Any mouse button's release acts; the button is not checked.
		view.collapsePreview();
	}
}
