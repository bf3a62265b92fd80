package t3.utils.export.sources;

import java.nio.file.Path;

import t3.utils.export.formatoptions.ToolOptions;

/**
 * What a BSON restore reads: a dump folder or archive file, with the mongorestore options it is restored with.
 */
public class ImportSource {

	private Path path;
	/**
	 * Made with the source and kept for its whole life, so changes made through getToolOptions()
	 * stay with this source.
	 */
	private final ToolOptions toolOptions = new ToolOptions();

	public ImportSource(Path path) {
		this.path = path;
	}

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	/**
	 * The name of the dump folder or archive file, or an empty text while none is set.
	 */
	public String getSourceName() {
		// The path is null until a dump folder or archive is chosen.
		return path == null ? "" : path.getFileName().toString();
	}

	public ToolOptions getToolOptions() {
		return toolOptions;
	}
}
