/*
 * Supplies column text for bookmark tree rows. It chooses the label source from the kind of tab
 * that owns the SelectableList, then passes the text through that list's formatLabel.
 */
package t3.utils.bookmarks.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.store.BookmarkItem;

class HistoryLabelProvider extends ColumnLabelProvider {

    final SelectableList view;

    HistoryLabelProvider(SelectableList defaultOGridView) {
        this.view = defaultOGridView;
    }

    @Override
    public String getText(Object obj) {
        // Anything that is not a BookmarkItem gets an empty label.
        if (!(obj instanceof BookmarkItem)) {
            return "";
        }
        // History tabs show the item's display text and HistoryTabPresenter tabs show its name.
        // Any other tab type fails fast with an exception instead of showing a blank row.
        if (view.tab instanceof HistoryTab) {
            if (obj instanceof BookmarkItem) {
                BookmarkItem data = ((BookmarkItem) obj);
                return view.formatLabel(data.getDisplayText());
            } else {
                BookmarkItem data = ((BookmarkItem) obj);
                return view.formatLabel(data.toString());
            }
        } else if (view.tab instanceof HistoryTabPresenter) {
            BookmarkItem data = ((BookmarkItem) obj);
            return view.formatLabel(data.getName());
        } else {
            throw new IllegalStateException(
                    "Missing sub tab implementation in History Manager Table");
        }

    }

}
