package t3.utils.toolpath;

/**
 * A MongoDB tool executable could not be found where the settings point.
 */
public class ResolveException extends Exception {

	private final ToolLocation location;
	private final String path;

	public ResolveException(String message, ToolLocation location, String path) {
		super(message);
		this.location = location;
		this.path = path;
	}

	public ToolLocation getLocation() {
		return location;
	}

	/**
	 * The configured path; null or empty when none is set.
	 */
	public String getPath() {
		return path;
	}
}
