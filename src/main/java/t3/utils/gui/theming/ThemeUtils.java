package t3.utils.gui.theming;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Theme questions and colours asked in many places.
 */
public enum ThemeUtils {

	INSTANCE;

	public boolean isDarkTheme() {
		// Inside this enum, "ThemeSettings" means the nested class below, not the top-level one.
		return ThemeSettings.isDarkTheme();
	}

	/**
	 * The background of panels and bars.
	 */
	public static Color defaultBackground() {
		return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	}

	/**
	 * The background of content: lists, trees and output.
	 */
	public static Color getBackground() {
		return Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	}

	/**
	 * Static access to the theme's settings.
	 */
	public static final class ThemeSettings {

		private ThemeSettings() {
		}

		public static boolean isDarkTheme() {
			// Fully qualified, because the nested class's own name hides the top-level
			// ThemeSettings.
			return t3.utils.gui.theming.ThemeSettings.INSTANCE.isDark();
		}
	}
}
