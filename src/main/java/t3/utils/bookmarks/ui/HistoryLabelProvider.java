package t3.utils.bookmarks.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.store.QueryBookmark;
import t3.utils.history.HistoryEntry;

class HistoryLabelProvider extends ColumnLabelProvider {

    final SelectableList view;

    HistoryLabelProvider(SelectableList defaultOGridView) {
        this.view = defaultOGridView;
    }

    @Override
    public String getText(Object obj) {
        // Anything that is not a QueryBookmark gets an empty label, so a HistoryEntry is labelled
        // only if it is also a QueryBookmark.
        if (!(obj instanceof QueryBookmark)) {
            return "";
        }
        if (view.tab instanceof HistoryTab) {
            if (obj instanceof HistoryEntry) {
                HistoryEntry data = ((HistoryEntry) obj);
                return view.formatLabel(data.getDisplayText());
            } else {
                QueryBookmark data = ((QueryBookmark) obj);
                return view.formatLabel(data.toString());
            }
        } else if (view.tab instanceof HistoryTabPresenter) {
            QueryBookmark data = ((QueryBookmark) obj);
            return view.formatLabel(data.getName());
        } else {
            // Only HistoryTab and HistoryTabPresenter are handled. Any other tab type fails here
            // at render time.
            throw new IllegalStateException(
                    "Missing sub tab implementation in History Manager Table");
        }

    }

}
