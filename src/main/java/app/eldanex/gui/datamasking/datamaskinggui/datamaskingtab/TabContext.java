package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The data masking tab as its label provider sees it: the panel that holds the masking table.
 */
class TabContext {
	/**
	 * Set once; the label provider reaches the masking table through it.
	 */
	final MaskingPanel panel;

	TabContext(final MaskingPanel panel) {
		this.panel = panel;
	}
}
