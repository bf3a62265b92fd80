package t3.utils.gui;

import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * A tooltip with styled text for one area of a control, such as a tab of a tab folder; it shows
 * while the mouse rests inside the bounds the supplier gives.
 */
public class TooltipHelper {

	private final StyledToolTip toolTip;
	private StyledString styledText;
	private Supplier<Rectangle> boundsSupplier;
	private Font font;

	public TooltipHelper(Control control) {
		this.toolTip = new StyledToolTip(control);
		// Starts inactive, so nothing shows until show sets a text.
		toolTip.deactivate();
	}

	/**
	 * Sets the text shown from now on when the mouse rests over the bounds.
	 */
	public void show(StyledString text, Object owner) {
		// The text is used from the next time the tooltip shows; the bounds supplier still decides
		// where it shows.
		this.styledText = text;
		toolTip.activate();
	}

	public boolean isShowing() {
		return styledText != null;
	}

	public StyledString getStyledText() {
		return styledText;
	}

	public void setBoundsSupplier(Supplier<Rectangle> boundsSupplier) {
		this.boundsSupplier = boundsSupplier;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void dispose() {
		toolTip.deactivate();
		// With the text cleared, isShowing is false and shouldCreateToolTip refuses even if the
		// tooltip is activated again.
		styledText = null;
	}

	private final class StyledToolTip extends ToolTip {

		StyledToolTip(Control control) {
			// RECREATE builds the content anew on each show, so it always uses the current text
			// and font.
			super(control, ToolTip.RECREATE, false);
		}

		@Override
		protected boolean shouldCreateToolTip(Event event) {
			// Event coordinates are relative to the control, so the supplied bounds must be too.
			// Without a text or bounds nothing shows.
			return styledText != null && boundsSupplier != null
					&& boundsSupplier.get().contains(event.x, event.y) && super.shouldCreateToolTip(event);
		}

		@Override
		protected Composite createToolTipContentArea(Event event, Composite parent) {
			StyledText text = new StyledText(parent, SWT.READ_ONLY);
			text.setMargins(4, 4, 4, 4);
			if (font != null) {
				text.setFont(font);
			}
			text.setText(styledText.getString());
			// Style ranges index into the plain string, so the text is set before them.
			text.setStyleRanges(styledText.getStyleRanges());
			return text;
		}
	}
}
