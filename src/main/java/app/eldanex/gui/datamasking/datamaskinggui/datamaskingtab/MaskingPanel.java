package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.TableViewer;

/**
 * The panel of the data masking tab with its table of masked items.
 */
class MaskingPanel {
	/**
	 * The table of masked items, fixed for the panel's lifetime.
	 */
	final TableViewer tableViewer;

	MaskingPanel(final TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}
}
