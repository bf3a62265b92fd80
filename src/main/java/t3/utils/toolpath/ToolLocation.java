package t3.utils.toolpath;

/**
 * Where the settings say a MongoDB tool executable is found.
 */
public enum ToolLocation {
	BUNDLED,
	ON_PATH,
	CUSTOM
}
