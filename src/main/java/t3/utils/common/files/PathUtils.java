package t3.utils.common.files;

import java.io.File;

/**
 * Helpers for file paths given as text.
 */
public final class PathUtils {

	private PathUtils() {
	}

	/**
	 * The child path below the parent, joined with the platform's separator.
	 */
	public static String combine(String parent, String child) {
		// A null parent gives the child alone, and an absolute child is still put below the
		// parent.
		return new File(parent, child).getPath();
	}
}
