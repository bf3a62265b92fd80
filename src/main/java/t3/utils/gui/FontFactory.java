package t3.utils.gui;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * The program's shared fonts by {@link FontIds} name, kept in the JFace font registry of the display. The registry
 * owns them: callers never dispose them.
 */
public final class FontFactory {

	private FontFactory() {
	}

	/**
	 * Synchronized so the check and the put happen together; the first call for an id fixes the
	 * font that every later call gets.
	 */
	public static synchronized Font getFont(String id, Display display) {
		FontRegistry registry = JFaceResources.getFontRegistry();
		if (!registry.hasValueFor(id)) {
			registry.put(id, fontData(id, display));
		}
		return registry.get(id);
	}

	public static Font get(String id, Display display) {
		return getFont(id, display);
	}

	public static Font createFont(String id, Display display) {
		return getFont(id, display);
	}

	private static FontData[] fontData(String id, Display display) {
		// Starts from the system font's data. Only the dialog title main font differs from it, by
		// adding bold to its existing style.
		FontData[] data = display.getSystemFont().getFontData();
		if (FontIds.DIALOG_TITLE_MAIN_FONT.equals(id)) {
			for (FontData d : data) {
				d.setStyle(d.getStyle() | SWT.BOLD);
			}
		}
		return data;
	}
}
