package t3.utils.gui;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;

/**
 * A styler that sets a font, a foreground and a background (each left as it is when null), e.g. to
 * highlight matches in a label.
 */
public class SortMode extends StyledString.Styler {

	private final Font font;
	private final Color foreground;
	private final Color background;

	/**
	 * Any of the three may be null.
	 */
	public SortMode(Font font, Color foreground, Color background) {
		this.font = font;
		this.foreground = foreground;
		this.background = background;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		if (font != null) {
			textStyle.font = font;
		}
		if (foreground != null) {
			textStyle.foreground = foreground;
		}
		if (background != null) {
			textStyle.background = background;
		}
	}
}
