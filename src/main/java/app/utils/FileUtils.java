package app.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads script files as UTF-8 text.
 */
public final class FileUtils {

	private FileUtils() {
	}

	public static String readString(Path path) throws IOException {
		return Files.readString(path, StandardCharsets.UTF_8);
	}
}
