package app.utils;

/**
 * Places the file dialogs remember: each holds the folder of the last file picked through it, for this run of the
 * program.
 */
public enum FileLocations {
	DEFAULT;

	private String directory;

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}
}
