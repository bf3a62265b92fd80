package app.utils;

import java.nio.file.Path;
import java.util.Map;

/**
 * Reads and writes a map of stored entries to a file.
 */
public interface SecureStorage {

	/**
	 * The stored map, or null when the file cannot be read.
	 */
	Map read(Path path);

	/**
	 * False when the map could not be written.
	 */
	boolean write(Path path, Map entries);
}
