package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The colours of the light theme and the colours made from RGB values. SWT colours hold no system resources, so
 * callers never dispose them.
 */
public final class ThemeColors {

	private static final RGB HIGHLIGHT_FOREGROUND = new RGB(0, 0, 0);
	private static final RGB HIGHLIGHT_BACKGROUND = new RGB(255, 229, 100);

	private ThemeColors() {
	}

	public static Color getColor(RGB rgb) {
		// Each call makes a new Color, so compare colours with equals, not ==.
		return new Color(rgb);
	}

	public static Color rgb(int red, int green, int blue) {
		return new Color(red, green, blue);
	}

	public static Color of(int red, int green, int blue) {
		return rgb(red, green, blue);
	}

	public static Color fromRgb(int red, int green, int blue) {
		return rgb(red, green, blue);
	}

	public static Color withAlpha(Color color, int alpha) {
		// Alpha runs from 0 to 255; the red, green and blue of the colour are kept.
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}

	/**
	 * The colour mixed with the list background, keeping {@code amount}/255 of it: 255 leaves it as it is, 0 gives
	 * the background.
	 */
	public static Color dim(Color color, int amount) {
		// Reads from the default display, so call this on the UI thread.
		RGB background = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
		return rgb(mix(color.getRed(), background.red, amount), mix(color.getGreen(), background.green, amount),
				mix(color.getBlue(), background.blue, amount));
	}

	private static int mix(int value, int background, int amount) {
		// Amount must be from 0 to 255. Integer division rounds down: value 200, background 255
		// and amount 128 give (25600 + 32385) / 255 = 227.
		return (value * amount + background * (255 - amount)) / 255;
	}

	public static Color getHighlightForeground() {
		return getColor(HIGHLIGHT_FOREGROUND);
	}

	public static Color getHighlightBackground() {
		return getColor(HIGHLIGHT_BACKGROUND);
	}

	public static Color getDropHighlightForeground() {
		// System colours belong to the display; never dispose them.
		return Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
	}

	public static Color getDropHighlightBackground() {
		return Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
	}

	public static Color getDropHighlight() {
		return getDropHighlightBackground();
	}
}
