package t3.utils.gui.fx.snapshot;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Takes PNG snapshots of JavaFX scenes. JavaFX runs embedded on the SWT display's thread (as the SWT embedding of
 * JavaFX does), so scenes are built and drawn there.
 */
public class ChartSnapshotter {

	/**
	 * Read and set only inside display.asyncExec, so only the display thread touches it.
	 */
	private static boolean started;

	private final Display display;

	public ChartSnapshotter(final Composite parent) {
		this.display = parent.getDisplay();
	}

	/**
	 * Builds the scene on the display thread and draws it.
	 *
	 * @param owner when it is done or cancelled, no snapshot is taken
	 * @return the PNG bytes, or null when the supplier gives no scene
	 */
	public CompletableFuture<byte[]> snapshot(final Supplier<Optional<Scene>> sceneSupplier, final CompletableFuture<?> owner) {
		final CompletableFuture<byte[]> result = new CompletableFuture<>();
		// All JavaFX work runs on the display thread, which is also the JavaFX event thread.
		display.asyncExec(() -> {
			// If the owner finished before this ran, the result is null rather than cancelled, so
			// callers must handle null.
			if (owner.isDone()) {
				result.complete(null);
				return;
			}
			try {
				startPlatform();
				// An UncheckedIOException from png is a RuntimeException, so it also lands in
				// completeExceptionally.
				result.complete(sceneSupplier.get().map(scene -> png(scene.snapshot(null))).orElse(null));
			} catch (RuntimeException e) {
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	private static void startPlatform() {
		if (!started) {
			started = true;
			// This must be set before startup so that JavaFX takes the calling (SWT) thread as its
			// event thread.
			System.setProperty("javafx.embed.isEventThread", "true");
			try {
				// Platform.startup throws IllegalStateException when JavaFX is already running,
				// which is ignored here.
				Platform.startup(() -> {});
			} catch (IllegalStateException e) {
				// already running
			}
			// This keeps JavaFX alive when its last window closes, so later snapshots still work.
			Platform.setImplicitExit(false);
		}
	}

	private static byte[] png(final WritableImage image) {
		// For example, a 300x200 snapshot gives a 60,000-int buffer, one ARGB value per pixel,
		// read row by row with a stride of width.
		final int width = (int) image.getWidth();
		final int height = (int) image.getHeight();
		final int[] pixels = new int[width * height];
		image.getPixelReader().getPixels(0, 0, width, height, PixelFormat.getIntArgbInstance(), pixels, 0, width);
		final BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		buffered.setRGB(0, 0, width, height, pixels, 0, width);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(buffered, "png", out);
		} catch (IOException e) {
			// Wrapped so that the failure travels as a RuntimeException.
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
