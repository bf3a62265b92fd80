package t3.utils.gui.theming;

/**
 * Gives the current theme. The program has one light theme, which leaves the native look as it is.
 */
public final class ThemeManager {

	public static final ThemeManager INSTANCE = new ThemeManager();
	/**
	 * The same object as INSTANCE, under another name.
	 */
	public static final ThemeManager instance = INSTANCE;

	private static final int TAB_SIZE = 4;

	private final Theme theme = new Theme();

	private ThemeManager() {
	}

	public static ThemeManager getInstance() {
		return INSTANCE;
	}

	public Theme getTheme() {
		return theme;
	}

	/**
	 * Always false, because ThemeSettings reports theming as off.
	 */
	public boolean isActive() {
		return ThemeSettings.INSTANCE.isThemingEnabled();
	}

	public boolean isThemed() {
		return isActive();
	}

	/**
	 * Always false, because there is only the light theme.
	 */
	public boolean isDark() {
		return ThemeSettings.INSTANCE.isDark();
	}

	/**
	 * The width of a tab in code editors, in spaces.
	 */
	public int getTabSize() {
		return TAB_SIZE;
	}
}
