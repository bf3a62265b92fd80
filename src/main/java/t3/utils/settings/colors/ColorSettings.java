/*
 * Reads the tree view's icon and type colour flags from the shared settings store on each call;
 * both are on when unset.
 */
package t3.utils.settings.colors;

import t3.utils.settings.AppSettings;
import t3.utils.settings.TypeColorSettings;

/**
 * Whether the tree view shows data type icons and colours.
 */
public final class ColorSettings {

	private static final ColorSettings INSTANCE = new ColorSettings();

	private ColorSettings() {
	}

	public static ColorSettings getInstance() {
		return INSTANCE;
	}

	public boolean isTreeTypeIconsShown() {
		return AppSettings.getInstance().getStore().getBoolean("showTypeIconsTreeView", true);
	}

	/**
	 * A new wrapper each call that reads the flag when asked, so later changes show.
	 */
	public TypeColorSettings getTreeColorSettings() {
		return new TypeColorSettings(AppSettings.getInstance().getStore(), "showTypeColorsTreeView", true);
	}
}
