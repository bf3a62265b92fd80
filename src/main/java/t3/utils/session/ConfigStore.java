package t3.utils.session;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import t3.utils.settings.AppSettings;

/**
 * The saved session: the states of the window's tab folders and tabs, each under a key, kept in session.xml in
 * the user's config directory.
 */
public final class ConfigStore {

	public static final String FILE = "session.xml";

	private static ConfigStore instance;

	private final File file;
	private final Map<String, Object> sections;

	/**
	 * The saved state under one key of the session.
	 */
	public final class Entry {
		private final String key;

		private Entry(String key) {
			this.key = key;
		}

		public SettingsMap getSettings() {
			return getSection(key);
		}

		/**
		 * Stores the state under this entry's key and writes the session file.
		 */
		public void setSettings(SettingsMap settings) {
			putSection(key, settings);
			// Each call writes the whole session file, all keys, not just this one.
			save();
		}
	}

	private ConfigStore(File file) {
		this.file = file;
		this.sections = load(file);
	}

	public static synchronized ConfigStore getInstance() {
		File file = new File(AppSettings.getConfigDir(), FILE);
		// Loads a new instance when the config directory has changed since the last call. Changes
		// the old instance never saved are not written.
		if (instance == null || !instance.file.equals(file)) {
			instance = new ConfigStore(file);
		}
		return instance;
	}

	/**
	 * Drops the loaded session, so that the next {@link #getInstance()} reads it from disk again (as at a restart).
	 */
	public static synchronized void reset() {
		instance = null;
	}

	public Entry entry(String key) {
		return new Entry(key);
	}

	/**
	 * The state saved under the key, as its class (see {@link SettingsRegistry}); null when none is saved.
	 */
	public synchronized SettingsMap getSection(String key) {
		Object saved = sections.get(key);
		// Anything other than a map under the key, as from a hand-edited file, reads as nothing
		// saved.
		return saved instanceof Map ? SettingsRegistry.fromMap((Map<?, ?>) saved) : null;
	}

	public SettingsMap find(String id) {
		return getSection(id);
	}

	/**
	 * Keeps the state under the key (null removes it); {@link #save()} writes it.
	 */
	public synchronized void putSection(String key, SettingsMap settings) {
		if (settings == null) {
			sections.remove(key);
		} else {
			// Stored as a plain map, so the file holds only the value types that xstream()
			// permits.
			sections.put(key, settings.toMap());
		}
	}

	public synchronized void save() {
		try {
			Files.createDirectories(file.getParentFile().toPath());
			try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
				xstream().toXML(sections, out);
			}
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Cannot write the session to {}", file);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> load(File file) {
		if (file.isFile()) {
			try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				Object read = xstream().fromXML(in);
				if (read instanceof Map) {
					// Copied into a map that keeps order and can be changed. A file that is not a
					// map, or cannot be read, gives an empty session.
					return new LinkedHashMap<>((Map<String, Object>) read);
				}
			} catch (IOException | RuntimeException e) {
				Logger.error(e, "Cannot read the session from {}", file);
			}
		}
		return new LinkedHashMap<>();
	}

	/**
	 * XStream limited to the plain values a saved state holds.
	 */
	private static XStream xstream() {
		XStream xstream = new XStream();
		// Denies every type first, then allows only nulls, primitives, arrays, maps, collections,
		// numbers, strings, UUIDs and dates. Any other type in the file fails to read.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Number.class);
		xstream.allowTypes(new Class[] { String.class, UUID.class, Date.class });
		return xstream;
	}
}
