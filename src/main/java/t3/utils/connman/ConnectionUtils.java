package t3.utils.connman;

/**
 * Questions about what a connection's views can do.
 */
public final class ConnectionUtils {

	private ConnectionUtils() {
	}

	/**
	 * Whether the JSON view lacks a text selection to copy from; its text can always be selected.
	 */
	public static boolean isTextSelectionUnsupported() {
		// Always false, so callers may offer copying from the text selection.
		return false;
	}
}
