package app.utils;

import java.nio.file.Path;

import t3.utils.settings.AppSettings;

/**
 * Where the program keeps its stored resources: files in the configuration folder, named by key.
 */
public final class ResourcePaths {

	private ResourcePaths() {
	}

	/**
	 * The key is used as a path relative to the configuration folder.
	 */
	public static Path resolve(String key) {
		return AppSettings.getConfigDir().toPath().resolve(key);
	}
}
