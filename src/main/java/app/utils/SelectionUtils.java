package app.utils;

/**
 * Questions about a selection of items.
 */
public final class SelectionUtils {

	private SelectionUtils() {
	}

	public static boolean isSingle(Object[] selection) {
		// A null selection does not count as single.
		return selection != null && selection.length == 1;
	}
}
