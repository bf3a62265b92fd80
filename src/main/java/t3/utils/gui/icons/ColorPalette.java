package t3.utils.gui.icons;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ColorImages;
import t3.utils.gui.theming.ThemeSettings;

/**
 * The program's icons by key. Each key has a path in the theme's icon folder; the image comes from the
 * {@link ColorImages} registry, which owns it, so callers never dispose it.
 */
public final class ColorPalette {

	private ColorPalette() {
	}

	/**
	 * The image comes from the registry and must not be disposed by the caller.
	 */
	public static Image getImage(IconKey key) {
		return ColorImages.load(getPath(key));
	}

	/**
	 * Aliases of getImage; all four return the same registry image.
	 */
	public static Image image(IconKey key) {
		return getImage(key);
	}

	public static Image get(IconKey key) {
		return getImage(key);
	}

	public static Image getIcon(IconKey key) {
		return getImage(key);
	}

	public static String getPath(IconKey key) {
		// The icon folder ends in a slash, so, for example, a key named SAVE gives
		// "icons/light/SAVE.png".
		return ThemeSettings.INSTANCE.getIconPath() + key.name() + ".png";
	}
}
