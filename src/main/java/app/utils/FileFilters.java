package app.utils;

/**
 * A file-type filter of the file dialogs: the name shown to the user and the file name pattern it matches.
 */
public final class FileFilters {

	public static final FileFilters ALL = new FileFilters("All files", "*");
	public static final FileFilters ALL_FILES = ALL;
	public static final FileFilters JSON = new FileFilters("JSON and JavaScript files (*.json, *.js)", "*.json;*.js");
	public static final FileFilters SQL = new FileFilters("SQL files (*.sql)", "*.sql");

	public static final String[] JAR_EXTENSIONS = { "*.jar" };
	public static final String[] JAR_FILTER_NAMES = { "JAR files (*.jar)" };

	private final String name;
	private final String extension;

	private FileFilters(String name, String extension) {
		this.name = name;
		this.extension = extension;
	}

	public String getName() {
		return name;
	}

	/**
	 * The pattern in the form SWT's FileDialog takes (several patterns are separated by ';').
	 */
	public String getExtensions() {
		return extension;
	}
}
