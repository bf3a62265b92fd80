package app.utils;

/**
 * The kind of script an editor holds, which decides the file types its open and save dialogs offer.
 */
public enum ScriptSource {
	DEFAULT("Query", FileFilters.JSON, FileFilters.ALL),
	SQL("SQL Script", FileFilters.SQL, FileFilters.ALL);

	private final String name;
	private final FileFilters[] fileFilters;

	ScriptSource(String name, FileFilters... fileFilters) {
		this.name = name;
		this.fileFilters = fileFilters;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns a copy, so callers cannot change the filters of the constant.
	 */
	public FileFilters[] getFileFilters() {
		return fileFilters.clone();
	}
}
