package t3.utils.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

import javafx.scene.image.WritableImage;

/**
 * The image registry. The program ships no image files, so every image path stands for a blank placeholder drawn
 * at runtime. Cached images belong to the registry and are disposed with their display.
 */
public final class ColorImages {

	private static final int ICON_SIZE = 16;

	/**
	 * Holds images for one display at a time, guarded by the synchronized methods.
	 */
	private static final Map<String, Image> images = new HashMap<>();
	/**
	 * Concurrent because FX images may be asked for from any thread. They are never removed.
	 */
	private static final Map<String, javafx.scene.image.Image> fxImages = new ConcurrentHashMap<>();
	private static Display cacheDisplay;

	private ColorImages() {
	}

	/**
	 * The cached image for a path.
	 */
	public static Image load(String path) {
		return getImage(path, true);
	}

	/**
	 * With {@code cache} false the caller gets a new image of its own and must dispose it.
	 */
	public static Image getImage(String path, boolean cache) {
		// Off the UI thread there is no current display, so the default display is used.
		Display display = display();
		if (!cache) {
			return createBlank(display);
		}
		// Every path maps to the same kind of blank image, but each path gets its own instance.
		return cached(display, path, () -> createBlank(display));
	}

	/**
	 * A cached image of the given size filled with the color.
	 */
	public static Image createBar(Color color, int width, int height) {
		Display display = display();
		// The key is made from the RGB and the size, so equal bars share one image. Callers must
		// not dispose it.
		String key = "bar:" + color.getRGB() + ":" + width + "x" + height;
		return cached(display, key, () -> {
			Image image = new Image(display, width, height);
			GC gc = new GC(image);
			gc.setBackground(color);
			gc.fillRectangle(0, 0, width, height);
			// The GC is released before the image is handed out.
			gc.dispose();
			return image;
		});
	}

	public static javafx.scene.image.Image getFxImage(String path) {
		return fxImages.computeIfAbsent(path, p -> new WritableImage(ICON_SIZE, ICON_SIZE));
	}

	private static Display display() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	private static synchronized Image cached(Display display, String key, Supplier<Image> maker) {
		// A different display starts an empty cache and hooks disposal to that display.
		if (cacheDisplay != display) {
			images.clear();
			cacheDisplay = display;
			display.disposeExec(() -> disposeAll(display));
		}
		Image image = images.get(key);
		if (image == null) {
			image = maker.get();
			images.put(key, image);
		}
		return image;
	}

	private static synchronized void disposeAll(Display display) {
		// The cache has since moved to another display, so there is nothing of this one's left
		// here.
		if (cacheDisplay != display) {
			return;
		}
		images.values().forEach(Image::dispose);
		images.clear();
		cacheDisplay = null;
	}

	private static Image createBlank(Display display) {
		// 24-bit direct RGB; the alpha array holds one byte per pixel, 16 × 16 = 256. All zeros
		// makes the image fully transparent.
		ImageData data = new ImageData(ICON_SIZE, ICON_SIZE, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		data.alphaData = new byte[ICON_SIZE * ICON_SIZE];
		return new Image(display, data);
	}
}
