package t3.utils.gui.dialogs.style;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * The kinds of inline message (banner, notice) and the background each is shown on.
 */
public enum MessageStyle {
	INFO(new RGB(225, 238, 250)),
	WARNING(new RGB(255, 243, 205)),
	ERROR(new RGB(248, 215, 218));

	/**
	 * The RGB is fixed per constant; the SWT Color is made from it only on first request.
	 */
	private final RGB background;
	private Color color;

	MessageStyle(RGB background) {
		this.background = background;
	}

	/**
	 * Each constant makes one Color on first call and hands the same instance to every caller.
	 */
	public Color getBackgroundColor() {
		if (color == null) {
			color = new Color(background);
		}
		return color;
	}
}
