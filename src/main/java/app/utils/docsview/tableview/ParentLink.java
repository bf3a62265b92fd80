package app.utils.docsview.tableview;

import t3.utils.gui.TextSegment;

/**
 * One node of a table view node's chain of parents, shown by its label.
 */
public class ParentLink implements TextSegment {

	private final TableViewNode node;

	/**
	 * Only the linked node is kept; the owner is not used.
	 */
	public ParentLink(TableViewNode owner, TableViewNode node) {
		this.node = node;
	}

	@Override
	public String getText() {
		return node.getLabel();
	}
}
