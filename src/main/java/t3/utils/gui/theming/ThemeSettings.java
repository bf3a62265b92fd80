package t3.utils.gui.theming;

/**
 * The settings of the program's one theme: the light, native look. No theme colours are applied on top of it.
 */
public final class ThemeSettings {

	public static final ThemeSettings INSTANCE = new ThemeSettings();
	/**
	 * The same object as INSTANCE, under another name.
	 */
	public static final ThemeSettings CURRENT = INSTANCE;

	private static final String ICON_PATH = "icons/light/";

	private ThemeSettings() {
	}

	public boolean isDark() {
		return false;
	}

	public boolean isThemingEnabled() {
		return false;
	}

	public boolean isEnabled() {
		return isThemingEnabled();
	}

	/**
	 * How far the theme shifts hand-picked colours; none in the light theme.
	 */
	public int colorOffset() {
		return 0;
	}

	/**
	 * The trailing slash is needed, because ColorPalette appends the key name directly.
	 */
	public String getIconPath() {
		return ICON_PATH;
	}

	/**
	 * Returns the same folder as getIconPath.
	 */
	public String getIconBasePath() {
		return ICON_PATH;
	}

	public boolean hideBrowserUntilLoaded() {
		return false;
	}

	/**
	 * Extra CSS for embedded web pages; the light theme adds none.
	 */
	public String getStyling() {
		return "";
	}
}
