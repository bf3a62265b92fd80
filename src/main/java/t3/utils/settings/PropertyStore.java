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
 * A properties file of settings: read when created, written by {@link #save()}.
 */
public class PropertyStore {

	private final File file;
	private final Properties properties = new Properties();

	public PropertyStore(File file) {
		this.file = file;
		if (file.isFile()) {
			try (InputStream in = Files.newInputStream(file.toPath())) {
				properties.load(in);
			} catch (IOException e) {
				Logger.error(e, "Cannot read settings from {}", file);
			}
		}
	}

	public File getFile() {
		return file;
	}

	public synchronized boolean contains(String key) {
		return properties.containsKey(key);
	}

	public synchronized String getString(String key) {
		return getString(key, "");
	}

	public synchronized String getString(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public synchronized void setString(String key, String value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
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
		return (int) getLong(key, defaultValue);
	}

	public void setInt(String key, int value) {
		setString(key, String.valueOf(value));
	}

	public long getLong(String key, long defaultValue) {
		String value = getString(key, null);
		try {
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
		setString(key, values == null ? null : Arrays.stream(values).mapToObj(String::valueOf).collect(Collectors.joining(",")));
	}

	public synchronized void remove(String key) {
		properties.remove(key);
	}

	public synchronized void save() {
		try {
			File dir = file.getParentFile();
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
