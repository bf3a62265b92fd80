package t3.eldanex.gui.aihelper;

import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ThemeColors;
import t3.utils.gui.theming.Theme;

/**
 * Colours of the AI helper panel.
 */
public final class AiHelperStyle {

	/**
	 * The line under the panel's header.
	 */
	public static final Color HEADER_GRADIENT = Theme.getColor("smooth-border", ThemeColors.of(200, 200, 200));

	/**
	 * Constants only; the private constructor keeps the class from being instantiated.
	 */
	private AiHelperStyle() {
	}
}
