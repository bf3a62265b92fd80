package app.utils;

/**
 * File name helpers.
 */
public final class FileNames {

	private FileNames() {
	}

	/**
	 * The name with each character a file name cannot hold replaced by an underscore.
	 */
	public static String sanitize(String name) {
		return NameValidator.sanitize(name, "_");
	}
}
