package t3.eldanex.gui.store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;

/**
 * The most recently used script files of a tab kind, newest first, kept in the preferences.
 */
public class RecentFilesStore {

	private static final int MAX_FILES = 10;

	private final String key;

	public RecentFilesStore(String storeKey) {
		this.key = storeKey + ".recentFiles";
	}

	/**
	 * Puts the path first in the list; a null path (a script without a file) is not listed.
	 */
	public void add(String path) {
		if (path == null) {
			return;
		}
		PropertyStore preferences = AppSettings.getInstance().getPreferences();
		List<String> files = new ArrayList<>(Arrays.asList(preferences.getString(key, "").split("\n")));
		// Splitting an empty stored value gives one empty entry, so empty entries are dropped
		// along with an earlier copy of the path.
		files.removeIf(file -> file.isEmpty() || file.equals(path));
		files.add(0, path);
		// Only the newest MAX_FILES paths are kept.
		preferences.setString(key, String.join("\n", files.subList(0, Math.min(MAX_FILES, files.size()))));
	}
}
