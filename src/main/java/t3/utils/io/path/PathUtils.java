package t3.utils.io.path;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Helpers for the paths output is written to.
 */
public class PathUtils {

	/**
	 * Makes the folders the file is to be written in and gives the file's path.
	 */
	public static Path createOutputPath(Path path) {
		try {
			// The path is made absolute against the working folder first, so a bare name like
			// out.json still has a parent. Only a root has none.
			if (path.toAbsolutePath().getParent() != null) {
				Files.createDirectories(path.toAbsolutePath().getParent());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The path is returned as given, not in its absolute form.
		return path;
	}
}
