/*
 * Renders rows of a masking table: each MaskedItem shows its descriptor's styled text, and its
 * foreground shows whether it is enabled.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ThemeColors;
import t3.utils.widgets.LabelProviderBase;

class MaskingTabLabelProvider extends LabelProviderBase {
	/**
	 * Read on each color lookup to reach the panel's table, so the panel and its viewer must exist
	 * before rows are painted.
	 */
	final TabContext owner;
	
	MaskingTabLabelProvider(final TabContext owner) {
		this.owner = owner;
	}
	
	/**
	 * Elements other than MaskedItem get an empty string rather than null.
	 */
	public StyledString getStyledText(final Object element) {
		if (element instanceof MaskedItem)
			return ((MaskedItem) element).getDescriptor().toStyledString();
		else
			return new StyledString("");
	}
	
	@Override
	public Color getForeground(final Object element) {
		if (element instanceof MaskedItem)
			// disabled items are drawn in a dimmed variant of the table's foreground color
			return ((MaskedItem) element).isEnabled()
					? null
					: ThemeColors.dim(owner.panel.tableViewer.getTable().getForeground(), 100);
		else
			return null;
	}
}
