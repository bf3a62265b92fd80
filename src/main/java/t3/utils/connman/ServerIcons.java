package t3.utils.connman;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;

/**
 * The images that stand for a server.
 */
public final class ServerIcons {

	private ServerIcons() {
	}

	/**
	 * The server image, with a lock for a read-only connection.
	 */
	public static Image getServerImage(boolean readOnly) {
		// A read-only connection shows the lock icon instead of the plain server icon.
		return ColorPalette.image(readOnly ? IconKey.OpenConnectionsTreeConnectionLock : IconKey.Server);
	}
}
