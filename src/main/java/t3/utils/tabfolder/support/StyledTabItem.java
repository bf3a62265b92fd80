/*
 * Tab item that keeps style ranges beside its plain text, so the title can be shown styled, and
 * that owns a tooltip helper for styled tooltips. Setting a styled string splits it into text and
 * ranges, and reading rebuilds a styled string from both. The helper is created with the item and
 * disposed right after it.
 */
package t3.utils.tabfolder.support;

import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.FontFactory;
import t3.utils.gui.FontIds;
import t3.utils.gui.TooltipHelper;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.StyleRangeApplier;

public class StyledTabItem extends CTabItem {

	public static StyledTabItem from(CTabItem item) {
		return item != null ? (StyledTabItem)item : null;
	}

	public StyledTabItem(CTabFolder parent, int style, int index) {
		super(parent, style, index);
		tooltipHelper = new TooltipHelper(parent);
	}

	public StyledString getStyledText() {
		// A new string is built on each call from the plain text and the stored ranges.
		final StyledString styledString = new StyledString(super.getText());
		StyleRangeApplier.apply(styledString, styleRanges);
		return styledString;
	}

	public void setStyledText(StyledString string) {
		// The ranges are stored before the text changes, and the folder is then redrawn so the new
		// styling is painted.
		setStyleRanges(string.getStyleRanges());
		super.setText(string.getString());
		getParent().redraw();
	}

	public void setStyleRanges(StyleRange[] styleRanges) {
		this.styleRanges = styleRanges;
	}

	public StyleRange[] getStyleRangesCopy() {
		return StyleRangeApplier.copy(styleRanges);
	}

	private StyleRange[] styleRanges = new StyleRange[0];
	private final TooltipHelper tooltipHelper;

	public StyledString getTooltipText() {
		// A visible styled tooltip wins over the plain tooltip text; null means neither is set.
		if(tooltipHelper.isShowing())
			return tooltipHelper.getStyledText();
		else if(getToolTipText() != null)
			return new StyledString(super.getToolTipText());
		else
			return null;
	}

	public void applyTooltip(StyledString styledString) {
		// The helper is given this item's bounds before showing, so it places the tooltip relative
		// to the tab.
		tooltipHelper.setBoundsSupplier((Supplier<Rectangle>)this::getBounds);
		tooltipHelper.show(styledString, this);
		tooltipHelper.setFont(FontFactory.createFont(FontIds.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
	}

	public void select() {
		getParent().setSelection(this);
		DisplayDpi.activateShell(getControl().getShell());
	}

	@Override
	public void dispose() {
		super.dispose();
		tooltipHelper.dispose();
	}

}
