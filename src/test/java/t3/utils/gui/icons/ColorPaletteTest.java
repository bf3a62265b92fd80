/*
 * Checks that ColorPalette hands out one cached image per key, shared with
 * ColorImages.getImage(path, true). getImage(path, false) instead creates a separate image, which
 * the caller can dispose without touching the cached one.
 */
package t3.utils.gui.icons;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import t3.utils.gui.ColorImages;

class ColorPaletteTest {

	@Test
	void sameKeyGivesTheSameLiveImageWhileUncachedImagesAreNew() {
		// Called first so that a Display exists before any image is created.
		Display.getDefault();
		Image save = ColorPalette.getImage(IconKey.Save);
		assertSame(save, ColorPalette.getImage(IconKey.Save));
		assertFalse(save.isDisposed());
		assertNotSame(save, ColorPalette.getImage(IconKey.Run));
		assertSame(save, ColorImages.getImage(ColorPalette.getPath(IconKey.Save), true));

		Image own = ColorImages.getImage(ColorPalette.getPath(IconKey.Save), false);
		assertNotSame(save, own);
		own.dispose();
		assertFalse(ColorPalette.getImage(IconKey.Save).isDisposed());
	}
}
