package app.utils.docsview.tableview;

import t3.utils.gui.TextSegment;
import utils.docsview.ViewColumn;

/**
 * One key of a column's path after a table view node's chain of parents, shown by its name.
 */
public class ColumnCell implements TextSegment {

	private final ViewColumn segment;

	/**
	 * The node is not kept; only the segment's name is shown.
	 */
	public ColumnCell(TableViewNode node, ViewColumn segment) {
		this.segment = segment;
	}

	@Override
	public String getText() {
		return segment.getName();
	}
}
