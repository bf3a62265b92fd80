package t3.utils.shellpath;

/**
 * The MongoDB shell executable could not be found where the settings point.
 */
public class ShellConfigException extends Exception {

	/**
	 * The location setting in force when the executable was not found.
	 */
	private final ShellLocation location;
	private final String path;

	public ShellConfigException(String message, ShellLocation location, String path) {
		super(message);
		this.location = location;
		this.path = path;
	}

	public ShellLocation getLocation() {
		return location;
	}

	/**
	 * The configured path; null or empty when none is set.
	 */
	public String getPath() {
		return path;
	}
}
