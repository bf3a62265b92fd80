package t3.utils.connman;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * What the user notes on the databases and collections of a connection: an alias, a note, and whether its tree
 * node is expanded. An entry is kept under its path (database, then folder and collection) and, when the server
 * gives the collection an id, under that id too, so that it is found again by either.
 */
public class ConnectionAnnotations {

	private static final Gson GSON = new Gson();
	private static final String SEPARATOR = "\u0000";

	private static class Entry {
		String alias;
		String note;
		Boolean expanded;
	}

	private static class Data {
		Map<String, Entry> byPath = new HashMap<>();
		Map<String, String> pathById = new HashMap<>();
	}

	private final File file;
	private Data data = new Data();

	ConnectionAnnotations(File file) {
		this.file = file;
		if (file.isFile()) {
			try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				Data loaded = GSON.fromJson(in, Data.class);
				if (loaded != null) {
					data = loaded;
				}
			} catch (IOException | JsonParseException e) {
				Logger.error(e, "Cannot read annotations from {}", file);
			}
		}
	}

	public String getAlias(String... path) {
		return getAlias(null, path);
	}

	public synchronized String getAlias(UUID uid, String... path) {
		Entry entry = find(uid, path);
		return entry == null ? null : entry.alias;
	}

	public void setAlias(String alias, String... path) {
		setAlias(alias, null, path);
	}

	public synchronized void setAlias(String alias, UUID uid, String... path) {
		entry(uid, path).alias = alias;
		save();
	}

	public String getNote(String... path) {
		return getNote(null, path);
	}

	public synchronized String getNote(UUID uid, String... path) {
		Entry entry = find(uid, path);
		return entry == null ? null : entry.note;
	}

	public void setNote(String note, String... path) {
		setNote(note, null, path);
	}

	public synchronized void setNote(String note, UUID uid, String... path) {
		entry(uid, path).note = note;
		save();
	}

	public Boolean getExpanded(String... path) {
		return getExpanded(null, path);
	}

	public synchronized Boolean getExpanded(UUID uid, String... path) {
		Entry entry = find(uid, path);
		return entry == null ? null : entry.expanded;
	}

	public void setExpanded(Boolean expanded, String... path) {
		setExpanded(expanded, null, path);
	}

	public synchronized void setExpanded(Boolean expanded, UUID uid, String... path) {
		entry(uid, path).expanded = expanded;
		save();
	}

	/**
	 * Moves the entries of a renamed database or collection, and of everything in it, to its new path.
	 */
	public synchronized void rename(String[] from, String[] to) {
		String oldKey = key(from);
		String newKey = key(to);
		String prefix = oldKey + SEPARATOR;
		Map<String, Entry> moved = new HashMap<>();
		for (Iterator<Map.Entry<String, Entry>> it = data.byPath.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Entry> e = it.next();
			String key = e.getKey();
			if (key.equals(oldKey) || key.startsWith(prefix)) {
				moved.put(newKey + key.substring(oldKey.length()), e.getValue());
				it.remove();
			}
		}
		if (moved.isEmpty()) {
			return;
		}
		data.byPath.putAll(moved);
		data.pathById.replaceAll((id, path) -> path.equals(oldKey) || path.startsWith(prefix)
				? newKey + path.substring(oldKey.length()) : path);
		save();
	}

	/**
	 * Drops the entries of a database and of everything in it.
	 */
	public synchronized void removeDatabase(String database) {
		String prefix = database + SEPARATOR;
		for (Iterator<String> it = data.byPath.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			if (key.equals(database) || key.startsWith(prefix)) {
				it.remove();
			}
		}
		data.pathById.values().removeIf(path -> path.equals(database) || path.startsWith(prefix));
		save();
	}

	private Entry find(UUID uid, String[] path) {
		if (uid != null) {
			String idPath = data.pathById.get(uid.toString());
			if (idPath != null && data.byPath.containsKey(idPath)) {
				return data.byPath.get(idPath);
			}
		}
		return data.byPath.get(key(path));
	}

	private Entry entry(UUID uid, String[] path) {
		Entry entry = find(uid, path);
		String key = key(path);
		if (entry == null) {
			entry = new Entry();
		}
		data.byPath.values().remove(entry);
		data.byPath.put(key, entry);
		if (uid != null) {
			data.pathById.put(uid.toString(), key);
		}
		return entry;
	}

	private static String key(String[] path) {
		return String.join(SEPARATOR, path);
	}

	private void save() {
		try {
			Files.createDirectories(file.getParentFile().toPath());
			try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
				GSON.toJson(data, out);
			}
		} catch (IOException e) {
			Logger.error(e, "Cannot save annotations to {}", file);
		}
	}
}
