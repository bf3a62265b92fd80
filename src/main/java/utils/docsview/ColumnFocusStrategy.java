package utils.docsview;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;

/**
 * Marks the focused cell of a table, so keys and copy act on one column.
 */
public class ColumnFocusStrategy extends FocusCellOwnerDrawHighlighter {

	public ColumnFocusStrategy(ColumnViewer viewer) {
		// The focus highlight is painted through the viewer's owner-draw cells.
		super(viewer);
	}
}
