/*
 * Loads the properties file once when built and writes the whole set back on save. A section
 * shares its parent's file and Properties object and only lengthens the key prefix, so every view
 * reads and writes the same data. Each access locks that shared Properties object, so the root and
 * its sections never change it at once. Typed getters parse the stored string and fall back to the
 * default when a key is absent or unparsable.
 */
package t3.utils.settings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

/**
 * A properties file of settings: read when created, written by {@link #save()}. A section ({@link #getSection})
 * is a view of the same file whose keys carry the section's name as prefix.
 */
public class PropertyStore {

	private final File file;
	private final Properties properties;
	private final String prefix;

	public PropertyStore(File file) {
		this.file = file;
		this.properties = new Properties();
		this.prefix = "";
		// A missing file gives an empty store; a read error is only logged, so the store keeps
		// what was loaded.
		if (file.isFile()) {
			try (InputStream in = Files.newInputStream(file.toPath())) {
				properties.load(in);
			} catch (IOException e) {
				Logger.error(e, "Cannot read settings from {}", file);
			}
		}
	}

	private PropertyStore(PropertyStore parent, String name) {
		this.file = parent.file;
		this.properties = parent.properties;
		// Prefixes chain: section "a" of section "b" maps key "x" to "b.a.x".
		this.prefix = parent.prefix + name + ".";
	}

	/**
	 * The settings of the named section, kept in this same file.
	 */
	public PropertyStore getSection(String name) {
		return new PropertyStore(this, name);
	}

	public File getFile() {
		return file;
	}

	public boolean contains(String key) {
		synchronized (properties) {
			return properties.containsKey(prefix + key);
		}
	}

	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defaultValue) {
		synchronized (properties) {
			return properties.getProperty(prefix + key, defaultValue);
		}
	}

	public void setString(String key, String value) {
		synchronized (properties) {
			// Properties rejects null values, so null means removing the key.
			if (value == null) {
				properties.remove(prefix + key);
			} else {
				properties.setProperty(prefix + key, value);
			}
		}
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key, null);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public void setBoolean(String key, boolean value) {
		setString(key, String.valueOf(value));
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		// Parsed as a long, then cast, so out-of-range values wrap: "4294967297" reads as 1.
		return (int) getLong(key, defaultValue);
	}

	public void setInt(String key, int value) {
		setString(key, String.valueOf(value));
	}

	public long getLong(String key, long defaultValue) {
		String value = getString(key, null);
		try {
			// " 12 " reads as 12; "12a" gives the default.
			return value == null ? defaultValue : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void setLong(String key, long value) {
		setString(key, String.valueOf(value));
	}

	public int[] getIntArray(String key, int[] defaultValue) {
		String value = getString(key, null);
		// An empty string counts as absent, and one bad element, as in "1,x", makes the whole
		// array the default.
		if (value == null || value.isEmpty()) {
			return defaultValue;
		}
		try {
			return Arrays.stream(value.split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray();
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void putIntArray(String key, int[] values) {
		// A null array removes the key; an empty array stores "", which reads back as the default.
		setString(key, values == null ? null : Arrays.stream(values).mapToObj(String::valueOf).collect(Collectors.joining(",")));
	}

	public void remove(String key) {
		synchronized (properties) {
			properties.remove(prefix + key);
		}
	}

	/**
	 * Removes every setting whose key starts with the text.
	 */
	public void removeAll(String keyStart) {
		synchronized (properties) {
			// The section's prefix is included, so a section removes only its own keys.
			properties.keySet().removeIf(key -> key.toString().startsWith(prefix + keyStart));
		}
	}

	public void save() {
		synchronized (properties) {
			write();
		}
	}

	/**
	 * Writes every key in the file, other sections' keys too.
	 */
	private void write() {
		try {
			File dir = file.getParentFile();
			// Creates the config directory first, so the first save in a new place works.
			if (dir != null) {
				Files.createDirectories(dir.toPath());
			}
			try (OutputStream out = Files.newOutputStream(file.toPath())) {
				properties.store(out, null);
			}
		} catch (IOException e) {
			Logger.error(e, "Cannot write settings to {}", file);
		}
	}
}
