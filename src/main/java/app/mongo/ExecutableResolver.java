package app.mongo;

/**
 * The global settings that say where the MongoDB tools are: on the PATH or at configured paths.
 */
public interface ExecutableResolver {

	/**
	 * "CUSTOM" for configured paths; "ON_PATH" or null to search the PATH.
	 */
	String getMongoToolsMode();

	/**
	 * The configured path of the tool (e.g. "mongodump"), or null.
	 */
	String getToolPath(String tool);
}
