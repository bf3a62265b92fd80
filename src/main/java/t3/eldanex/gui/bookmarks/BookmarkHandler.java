/*
 * Each change to the selected item, file name or modified flag calls updateTooltip, which shows
 * "Saved query: name" when the item has a name, else the file name, with " (modified)" added while
 * modified. select clears the file name, so a saved query takes the place of a loaded file.
 */
package t3.eldanex.gui.bookmarks;

import t3.eldanex.gui.store.BookmarkItem;
import t3.utils.tabfolder.support.DockTabItem;

/**
 * Keeps the saved query a tab shows (or the file it was loaded from) and whether the tab's text changed
 * since; the tab's tooltip names it.
 */
public class BookmarkHandler {

	private final DockTabItem tabItem;
	private BookmarkItem selectedItem;
	private String fileName;
	private boolean modified;

	public BookmarkHandler(BookmarkAware tab, DockTabItem tabItem) {
		this.tabItem = tabItem;
	}

	public BookmarkItem getSelectedItem() {
		return selectedItem;
	}

	public void select(BookmarkItem item, boolean modified) {
		selectedItem = item;
		fileName = null;
		this.modified = modified;
		updateTooltip();
	}

	public void clearSelection() {
		selectedItem = null;
		updateTooltip();
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
		updateTooltip();
	}

	public void markModified() {
		// Modified is only set while the tab shows a saved query or file, and only once, so
		// repeated edits do not redo the tooltip.
		if (!modified && (selectedItem != null || fileName != null)) {
			modified = true;
			updateTooltip();
		}
	}

	public void clearModified() {
		modified = false;
		updateTooltip();
	}

	public boolean isModified() {
		return modified;
	}

	private void updateTooltip() {
		if (tabItem == null || tabItem.isDisposed()) {
			return;
		}
		String source = selectedItem != null && selectedItem.getName() != null ? "Saved query: " + selectedItem.getName()
				: fileName;
		// With no named item and no file the tooltip is removed; an item named Sales that is
		// modified gives "Saved query: Sales (modified)".
		tabItem.setToolTipText(source == null ? null : source + (modified ? " (modified)" : ""));
	}
}
