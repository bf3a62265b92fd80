package t3.utils.connman.repository;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import t3.sharing.menu.ref.ConnectionRef;
import t3.utils.connman.ConnectionInfo;

/**
 * The saved entries (connections and groups) of one kind, kept as a JSON file in the user's config directory.
 * Temporary entries are kept in memory only.
 */
public class CollectionConfig {

	/**
	 * Gson instances can be shared between threads, so one serves every file.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private final File file;
	private final Class<? extends ConnectionInfo> type;
	/**
	 * Insertion order, so entries are written back in the order they were loaded or added.
	 * Replacing an id keeps its place.
	 */
	private final Map<UUID, ConnectionInfo> entries = new LinkedHashMap<>();

	/**
	 * @param type the class of the entries, to read them back as
	 */
	public CollectionConfig(File file, Class<? extends ConnectionInfo> type) {
		this.file = file;
		this.type = type;
		// A missing or unreadable file leaves the collection empty instead of throwing.
		load();
	}

	public File getFile() {
		return file;
	}

	public synchronized List<ConnectionInfo> getAll() {
		return new ArrayList<>(entries.values());
	}

	public synchronized ConnectionInfo findById(UUID id) {
		return id == null ? null : entries.get(id);
	}

	/**
	 * Not synchronized itself; findById takes the lock.
	 */
	public ConnectionInfo findByRef(ConnectionRef ref) {
		return findById(ref.getId());
	}

	public synchronized boolean contains(UUID id) {
		return id != null && entries.containsKey(id);
	}

	/**
	 * Adds an entry, or replaces the saved one with the same id.
	 */
	public synchronized void put(ConnectionInfo entry) {
		// In memory only until save() writes the file.
		entries.put(entry.getId(), entry);
	}

	/**
	 * Removes an entry; a group is removed with everything in it.
	 */
	public synchronized void remove(UUID id) {
		// The recursion removes nested groups at any depth. It walks a copy from getAll, so
		// removing during the loop is allowed. Ids already removed by a nested call are simply not
		// found again.
		ConnectionInfo removed = entries.remove(id);
		if (removed != null && removed.isGroup()) {
			for (ConnectionInfo child : getAll()) {
				if (id.equals(child.getParentId())) {
					remove(child.getId());
				}
			}
		}
	}

	/**
	 * Saves new or changed entries.
	 */
	public synchronized void saveAll(Collection<? extends ConnectionInfo> changed) {
		for (ConnectionInfo entry : changed) {
			put(entry);
		}
		// Writes every non-temporary entry, not only the changed ones.
		save();
	}

	/**
	 * The saved entries for the given ones (by id), leaving out those no longer saved.
	 */
	public synchronized List<ConnectionInfo> resolveAll(List<? extends ConnectionInfo> wanted) {
		List<ConnectionInfo> resolved = new ArrayList<>();
		for (ConnectionInfo entry : wanted) {
			// Matched by id only. The saved objects are returned, in the order asked for, not the
			// ones passed in.
			ConnectionInfo saved = entries.get(entry.getId());
			if (saved != null) {
				resolved.add(saved);
			}
		}
		return resolved;
	}

	/**
	 * The entries in a group.
	 *
	 * @param recursive whether the entries of the groups in it are included, at any depth
	 */
	public synchronized List<ConnectionInfo> expand(ConnectionInfo group, boolean recursive) {
		List<ConnectionInfo> children = new ArrayList<>();
		for (ConnectionInfo entry : entries.values()) {
			// The recursion needs parent links without cycles. A group that is its own ancestor
			// recurses until the stack overflows.
			if (group.getId().equals(entry.getParentId())) {
				children.add(entry);
				if (recursive && entry.isGroup()) {
					children.addAll(expand(entry, true));
				}
			}
		}
		return children;
	}

	public synchronized void save() {
		List<ConnectionInfo> saved = new ArrayList<>();
		for (ConnectionInfo entry : entries.values()) {
			// Temporary entries stay in memory and are left out of the file.
			if (!entry.isTemporary()) {
				saved.add(entry);
			}
		}
		try {
			// Creates the config directory on the first save.
			Files.createDirectories(file.getParentFile().toPath());
			// Replaces the whole file with the entries in memory.
			try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
				GSON.toJson(saved, out);
			}
		} catch (IOException e) {
			// Save errors are only logged; callers are not told.
			Logger.error(e, "Cannot save connections to {}", file);
		}
	}

	private void load() {
		if (!file.isFile()) {
			return;
		}
		try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			// Builds the array class of the concrete type at runtime (e.g. SqlConnection[]), so
			// Gson creates entries of that class, not ConnectionInfo.
			ConnectionInfo[] loaded = (ConnectionInfo[]) GSON.fromJson(in, Array.newInstance(type, 0).getClass());
			// Gson gives null for an empty file.
			if (loaded != null) {
				for (ConnectionInfo entry : loaded) {
					// If an id appears twice in the file, the later entry wins.
					entries.put(entry.getId(), entry);
				}
			}
		} catch (IOException | JsonParseException e) {
			// A file that cannot be parsed leaves the collection empty, and the next save
			// overwrites it.
			Logger.error(e, "Cannot read saved connections from {}", file);
		}
	}
}
