package t3.utils.gui.theming;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.ThemeColors;
import t3.utils.gui.colorscheme.ColorOption;
import t3.utils.gui.colorscheme.ColorSchemeStore;
import t3.utils.gui.colorscheme.EditorTokenType;

/**
 * The light theme's named colours. It names only the colours that have no default at their callers (the native
 * system colours); every other name gives the caller's default.
 */
public class Theme {

	/**
	 * Only these three names resolve to a colour; every other key gives null or the caller's
	 * default.
	 */
	private static final Map<String, Integer> SYSTEM_COLORS = Map.of(
			"text", SWT.COLOR_LIST_FOREGROUND,
			"primary-background", SWT.COLOR_LIST_BACKGROUND,
			"alternate-background", SWT.COLOR_WIDGET_BACKGROUND);

	/**
	 * Package-private, so ThemeManager holds the only instance.
	 */
	Theme() {
	}

	/**
	 * The theme colour of that name, or null when the theme has none.
	 */
	public static Color getColor(String key) {
		Integer id = SYSTEM_COLORS.get(key);
		// System colours belong to the display and must not be disposed by callers.
		return id != null ? Display.getDefault().getSystemColor(id) : null;
	}

	public static Color getColor(String key, Color defaultColor) {
		Color color = getColor(key);
		return color != null ? color : defaultColor;
	}

	/**
	 * The RGB default is used only when the key has no system colour.
	 */
	public static Color getColor(String key, RGB defaultColor) {
		Color color = getColor(key);
		return color != null ? color : ThemeColors.getColor(defaultColor);
	}

	public static Color getColorOrDefault(String key, Color defaultColor) {
		return getColor(key, defaultColor);
	}

	/**
	 * Same as getColor(key, defaultColor).
	 */
	public static Color b(String key, Color defaultColor) {
		return getColor(key, defaultColor);
	}

	/**
	 * The colour of a token kind in code editors.
	 */
	public ColorOption getTokenColor(EditorTokenType type) {
		// The store is asked on each call, so changes to the editor scheme are picked up.
		return ColorSchemeStore.getEditorScheme().getEffectiveOption(type);
	}
}
