package t3.utils.shellpath;

/**
 * Where the settings say the MongoDB shell executable is found.
 */
public enum ShellLocation {
	BUNDLED,
	ON_PATH,
	CUSTOM
}
