package t3.utils.export;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;

/**
 * The text on the system clipboard at the moment it was read.
 */
public class ClipboardContent {

	private final String text;

	private ClipboardContent(String text) {
		this.text = text;
	}

	public static ClipboardContent read(Display display) {
		// The clipboard holds native resources, so it is disposed even when reading fails.
		Clipboard clipboard = new Clipboard(display);
		try {
			// SWT returns null here when the clipboard holds no text.
			return new ClipboardContent((String) clipboard.getContents(TextTransfer.getInstance()));
		} finally {
			clipboard.dispose();
		}
	}

	/**
	 * The clipboard's text, or null where it holds none.
	 */
	public String getText() {
		return text;
	}
}
