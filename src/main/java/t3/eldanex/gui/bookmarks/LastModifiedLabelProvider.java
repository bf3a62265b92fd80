package t3.eldanex.gui.bookmarks;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.model.tree.nodes.BookmarkLeaf;

/**
 * The "Last modified" column of the Query Manager tree: when a saved query last changed, in local time.
 */
class LastModifiedLabelProvider extends ColumnLabelProvider {

	/**
	 * Medium localized style in the system zone, read once when the class loads, so later zone
	 * changes are not seen.
	 */
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
			.withZone(ZoneId.systemDefault());

	final BookmarkTreeView view;

	LastModifiedLabelProvider(BookmarkTreeView view) {
		this.view = view;
	}

	@Override
	public String getText(Object element) {
		// A leaf without a timestamp, and any folder, gets an empty cell.
		if (element instanceof BookmarkLeaf && ((BookmarkLeaf) element).getMetadata().getLastModified() != null) {
			return FORMAT.format(((BookmarkLeaf) element).getMetadata().getLastModified());
		}
		return "";
	}
}
