package t3.utils.export;

import java.nio.file.Path;

/**
 * A folder an export unit writes its files into.
 */
public class TargetContainer {
	private final Path folder;

	public TargetContainer(Path folder) {
		this.folder = folder;
	}

	@Override
	public String toString() {
		return folder.toString();
	}
}
