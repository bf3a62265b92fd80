package t3.utils.gui.icons;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ColorImages;

/**
 * The icons of the dark theme by key, from the {@link ColorImages} registry, which owns them.
 */
public class IconPaletteFactory {

	/**
	 * A fixed folder, independent of the icon path in ThemeSettings.
	 */
	private static final String ICON_PATH = "icons/dark/";

	public Image getImage(IconKey key) {
		return ColorImages.load(ICON_PATH + key.name() + ".png");
	}
}
