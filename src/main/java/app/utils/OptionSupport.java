package app.utils;

/**
 * An external MongoDB tool located and checked for use.
 */
public interface OptionSupport {

	/**
	 * The path of the executable.
	 */
	String getExecutable();

	/**
	 * The version line the executable printed.
	 */
	String getVersion();
}
