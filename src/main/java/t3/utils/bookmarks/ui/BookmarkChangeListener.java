package t3.utils.bookmarks.ui;

import t3.eldanex.gui.store.BookmarkItem;

/**
 * Change notifications for a bookmark list. None of its methods has a default, so implementers
 * must provide all three.
 */
public interface BookmarkChangeListener {

    /**
     * Called when the list has changed.
     */
    void onListChanged();

    /**
     * Called when an item has been selected.
     *
     * @param item the selected item
     */
    void onItemSelected(final BookmarkItem item);

    /**
     * Called when an item has changed.
     *
     * @param selected the changed item
     * @param moved    true if the item has been moved
     */
    void onItemChanged(final BookmarkItem selected, final boolean moved);
}
