package t3.utils.export.sources;

import java.nio.file.Path;

import t3.utils.export.formatoptions.ToolOptions;

/**
 * What a BSON restore reads: a dump folder or archive file, with the mongorestore options it is restored with.
 */
public class ImportSource {

	private Path path;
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

	public ToolOptions getToolOptions() {
		return toolOptions;
	}
}
