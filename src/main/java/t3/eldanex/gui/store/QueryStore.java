package t3.eldanex.gui.store;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import t3.eldanex.gui.input.ScriptBookmark;
import t3.eldanex.gui.results.Bookmark;
import t3.eldanex.gui.sqltab.SavedQuery;
import t3.resources.ItemKind;
import t3.utils.find.FindQuery;
import t3.utils.query.bookmark.dialog.BookmarkSaveState;
import t3.utils.settings.AppSettings;

/**
 * The local store of saved queries and query history: one store per query kind over a shared folder tree,
 * kept as one JSON file in the user's config directory. History entries sit in the history folder, saved
 * queries under the root folder.
 */
public final class QueryStore {

	/**
	 * Kept in AppSettings.getConfigDir(). The .tmp file used while writing and the .bak copies of
	 * unreadable files sit beside it.
	 */
	static final String FILE_NAME = "queries.json";
	/**
	 * Checked only by the instance save(item). A name of 126 characters throws there.
	 */
	public static final int MAX_NAME_LENGTH = 125;

	/**
	 * All four stores share one Data and one file; each only filters by its kind.
	 */
	public static final QueryStore FIND = new QueryStore(ItemKind.QUERY);
	public static final QueryStore SQL = new QueryStore(ItemKind.SQL_QUERY);
	public static final QueryStore AGGREGATION = new QueryStore(ItemKind.AGGREGATION);
	public static final QueryStore SCRIPT = new QueryStore(ItemKind.SCRIPT);

	public static final FolderTree folderTree = new FolderTree();

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Shared by all stores, read lazily, and guarded by the QueryStore.class lock.
	 */
	private static Data data;
	/**
	 * The file that data came from. A changed config dir makes data() read again.
	 */
	private static File loadedFrom;

	private final ItemKind kind;

	private QueryStore(ItemKind kind) {
		this.kind = kind;
	}

	/**
	 * Any kind not listed here, QUERY included, maps to FIND.
	 */
	public static QueryStore of(ItemKind kind) {
		switch (kind) {
			case SQL_QUERY:
				return SQL;
			case AGGREGATION:
				return AGGREGATION;
			case SCRIPT:
				return SCRIPT;
			default:
				return FIND;
		}
	}

	public ItemKind getKind() {
		return kind;
	}

	/**
	 * The saved queries of this kind (history entries excluded), by name.
	 */
	public List<BookmarkItem> getItems() {
		// All methods and reset() lock QueryStore.class, so a read never sees a half-done change.
		synchronized (QueryStore.class) {
			// Unnamed items sort last, and names compare ignoring case. Items in subfolders of the
			// history folder are left out as well.
			return data().items.stream()
					.filter(i -> i.type == kind && !isInHistory(i.parentId))
					.map(StoredItem::toItem)
					.sorted(Comparator.comparing(BookmarkItem::getName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)))
					.toList();
		}
	}

	/**
	 * The history entries of this kind, newest first.
	 */
	public List<BookmarkItem> getHistory() {
		synchronized (QueryStore.class) {
			// Sorted on the stored milliseconds before conversion. The sort is stable, so equal
			// stamps keep file order.
			return data().items.stream()
					.filter(i -> i.type == kind && isInHistory(i.parentId))
					.sorted(Comparator.comparingLong((StoredItem i) -> i.timestamp).reversed())
					.map(StoredItem::toItem)
					.toList();
		}
	}

	/**
	 * Records a run query in the history folder, stamped now.
	 */
	public void addHistory(BookmarkItem item) {
		// Overwrites the item's folder and time. save() then checks the name and replaces any item
		// with the same id.
		item.setParentId(getHistoryFolderId());
		item.setTimestamp(Instant.now());
		save(item);
	}

	/**
	 * Removes every history entry of this kind.
	 */
	public void clearHistory() {
		synchronized (QueryStore.class) {
			// The file is written even when nothing was removed.
			data().items.removeIf(i -> i.type == kind && isInHistory(i.parentId));
			write();
		}
	}

	public boolean contains(UUID id) {
		return find(id) != null;
	}

	public BookmarkItem find(UUID id) {
		synchronized (QueryStore.class) {
			StoredItem stored = stored(id);
			// An id stored under another kind gives null here.
			return stored == null || stored.type != kind ? null : stored.toItem();
		}
	}

	/**
	 * The item of this kind with the given name (case ignored) in the given folder, or null.
	 */
	public BookmarkItem findResource(String name, UUID parentId) {
		synchronized (QueryStore.class) {
			return data().items.stream()
					.filter(i -> i.type == kind && Objects.equals(i.parentId, parentId) && i.name != null
							&& i.name.equalsIgnoreCase(name))
					.findFirst().map(StoredItem::toItem).orElse(null);
		}
	}

	/**
	 * Adds the item, or replaces the stored item with the same id.
	 *
	 * @throws IllegalArgumentException when the name is longer than {@link #MAX_NAME_LENGTH}
	 */
	public void save(BookmarkItem item) {
		// Checked before the lock is taken. A null name passes.
		if (item.getName() != null && item.getName().length() > MAX_NAME_LENGTH) {
			throw new IllegalArgumentException("Given query name exceeds maximum limit of " + MAX_NAME_LENGTH + " characters");
		}
		synchronized (QueryStore.class) {
			// Removing and then adding puts a replaced item at the end of the list, so file order
			// follows the last save.
			data().items.removeIf(i -> i.id.equals(item.getId()));
			data().items.add(StoredItem.of(item));
			// A failed write is only logged inside write(), and the change stays in memory.
			write();
		}
	}

	/**
	 * Saves a new item in the store of its kind. An item whose id is already stored is replaced only when
	 * asked to.
	 *
	 * @return whether the item was stored
	 */
	public static boolean save(BookmarkItem item, boolean replace) {
		synchronized (QueryStore.class) {
			// The id is looked up across all kinds, and the item goes to the store of its own
			// kind. The lock is reentrant, so the nested save can take it again.
			if (!replace && stored(item.getId()) != null) {
				return false;
			}
			item.getStore().save(item);
			return true;
		}
	}

	/**
	 * Saves an edited item in place of the original one.
	 */
	public BookmarkSaveState save(BookmarkItem original, BookmarkItem edited) {
		// Equality ignores id, owner and timestamp, so an edit of only those reports
		// BOOKMARK_NOT_SAVED.
		if (original.equals(edited)) {
			return BookmarkSaveState.BOOKMARK_NOT_SAVED;
		}
		// Taking the original id makes save() replace the original instead of adding a copy.
		edited.setId(original.getId());
		if (edited.getOwnerId() == null) {
			edited.setOwnerId(original.getOwnerId());
		}
		save(edited);
		return BookmarkSaveState.BOOKMARK_SAVED_AND_CHANGED;
	}

	public BookmarkSaveState update(BookmarkItem original, BookmarkItem edited) {
		return save(original, edited);
	}

	/**
	 * Removes items and folders, given as ids or as the items and folders themselves; a folder goes with
	 * everything in it.
	 *
	 * @return whether anything was removed
	 */
	public static boolean removeAll(Collection<?> resources) {
		// Objects of any other type are skipped without notice.
		Set<UUID> ids = new HashSet<>();
		for (Object resource : resources) {
			if (resource instanceof UUID) {
				ids.add((UUID) resource);
			} else if (resource instanceof BookmarkItem) {
				ids.add(((BookmarkItem) resource).getId());
			} else if (resource instanceof QueryFolder) {
				ids.add(((QueryFolder) resource).getId());
			}
		}
		synchronized (QueryStore.class) {
			Data d = data();
			Set<UUID> folders = new HashSet<>();
			// Each named folder brings its whole subtree.
			for (StoredFolder folder : d.folders) {
				if (ids.contains(folder.id)) {
					collectFolders(folder.id, folders);
				}
			}
			boolean removed = d.folders.removeIf(f -> folders.contains(f.id));
			// An item goes when it is named or when its folder is in a removed subtree, whatever
			// its kind. `|=` makes sure both removals run.
			removed |= d.items.removeIf(i -> ids.contains(i.id) || folders.contains(i.parentId));
			if (removed) {
				write();
			}
			return removed;
		}
	}

	private static void collectFolders(UUID id, Set<UUID> into) {
		// Adds the start id itself, then walks depth first. Each step scans all folders.
		into.add(id);
		for (StoredFolder folder : data().folders) {
			if (id.equals(folder.parentId)) {
				collectFolders(folder.id, into);
			}
		}
	}

	public static UUID getRootFolderId() {
		synchronized (QueryStore.class) {
			return data().rootFolderId;
		}
	}

	/**
	 * The top folder of the saved queries.
	 */
	public static QueryFolder getRootFolder() {
		// Built on each call and not stored in the folder list. Its created time is the epoch.
		QueryFolder root = new QueryFolder("My queries", Instant.EPOCH);
		root.setId(getRootFolderId());
		return root;
	}

	public static UUID getHistoryFolderId() {
		synchronized (QueryStore.class) {
			return data().historyFolderId;
		}
	}

	public static QueryFolder getFolder(UUID id) {
		synchronized (QueryStore.class) {
			return data().folders.stream().filter(f -> f.id.equals(id)).findFirst().map(StoredFolder::toFolder)
					.orElse(null);
		}
	}

	/**
	 * Stores a folder. A folder whose id is already stored is replaced only when asked to.
	 *
	 * @return whether the folder was stored
	 */
	public static boolean saveFolder(QueryFolder folder, boolean replace) {
		synchronized (QueryStore.class) {
			Data d = data();
			// Folders carry no kind, so the folder tree is shared by all stores.
			boolean exists = d.folders.stream().anyMatch(f -> f.id.equals(folder.getId()));
			if (exists && !replace) {
				return false;
			}
			d.folders.removeIf(f -> f.id.equals(folder.getId()));
			d.folders.add(StoredFolder.of(folder));
			// Unlike save(item), this returns whether the file was written.
			return write();
		}
	}

	private static boolean isInHistory(UUID parentId) {
		Data d = data();
		UUID id = parentId;
		Set<UUID> seen = new HashSet<>();
		// seen ends the walk if the parent links loop. A null parent ends it at the top level.
		while (id != null && seen.add(id)) {
			// Items in any subfolder of the history folder count as history.
			if (id.equals(d.historyFolderId)) {
				return true;
			}
			UUID current = id;
			id = d.folders.stream().filter(f -> f.id.equals(current)).findFirst().map(f -> f.parentId).orElse(null);
		}
		return false;
	}

	/**
	 * Searches across all kinds.
	 */
	private static StoredItem stored(UUID id) {
		return data().items.stream().filter(i -> i.id.equals(id)).findFirst().orElse(null);
	}

	/**
	 * The folder tree of the store.
	 */
	public static final class FolderTree {

		private FolderTree() {
		}

		/**
		 * The folders directly in the given folder (null: the top level), by name.
		 */
		public List<QueryFolder> getChildren(UUID parentId) {
			// Null gives the top-level folders.
			synchronized (QueryStore.class) {
				return data().folders.stream()
						.filter(f -> Objects.equals(f.parentId, parentId))
						.map(StoredFolder::toFolder)
						.sorted(Comparator.comparing(QueryFolder::getName, String.CASE_INSENSITIVE_ORDER))
						.toList();
			}
		}
	}

	/**
	 * Forgets what was read, so the next use reads the file again (as after a restart).
	 */
	static synchronized void reset() {
		data = null;
		loadedFrom = null;
	}

	private static File file() {
		return new File(AppSettings.getConfigDir(), FILE_NAME);
	}

	/**
	 * Callers must hold the QueryStore.class lock; data and loadedFrom have no other guard.
	 */
	private static Data data() {
		File file = file();
		// A new File is built each time, and equals compares paths, so a changed config dir
		// triggers a reload.
		if (data == null || !file.equals(loadedFrom)) {
			data = read(file);
			loadedFrom = file;
		}
		return data;
	}

	private static Data read(File file) {
		// A missing file, or a path that is not a regular file, starts a new store.
		if (file.isFile()) {
			try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				Data read = GSON.fromJson(reader, Data.class);
				// Both folder ids are required. Without them the content is dropped and a new
				// store begins.
				if (read != null && read.rootFolderId != null && read.historyFolderId != null) {
					// Entries without an id or a kind are dropped, because they can be neither
					// replaced nor sorted into a store.
					read.items.removeIf(i -> i.id == null || i.type == null);
					read.folders.removeIf(f -> f.id == null);
					return read;
				}
				Logger.warn("Query store {} has no folder ids, starting a new one", file);
			} catch (IOException | RuntimeException e) {
				Logger.error(e, "Could not read the query store {}", file);
				// The unreadable file is copied aside before the next write overwrites it with the
				// new store.
				keepUnreadable(file);
			}
		}
		Data fresh = new Data();
		fresh.rootFolderId = UUID.randomUUID();
		fresh.historyFolderId = UUID.randomUUID();
		return fresh;
	}

	private static void keepUnreadable(File file) {
		// Named queries.json.<current millis>.bak.
		File copy = new File(file.getParentFile(), FILE_NAME + "." + System.currentTimeMillis() + ".bak");
		try {
			// Throws if a file of that name already exists; any failure is only logged.
			Files.copy(file.toPath(), copy.toPath());
			Logger.warn("Kept the unreadable query store as {}", copy);
		} catch (IOException e) {
			Logger.error(e, "Could not keep a copy of the query store {}", file);
		}
	}

	private static boolean write() {
		File file = file();
		try {
			Files.createDirectories(file.getParentFile().toPath());
			// Written to a temp file first and then moved over the old one, so an exception while
			// writing leaves the old file untouched.
			File temp = new File(file.getParentFile(), FILE_NAME + ".tmp");
			try (Writer writer = Files.newBufferedWriter(temp.toPath(), StandardCharsets.UTF_8)) {
				GSON.toJson(data, writer);
			}
			Files.move(temp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			Logger.error(e, "Could not write the query store {}", file);
			return false;
		}
	}

	/** The file's content. */
	private static final class Data {
		UUID rootFolderId;
		UUID historyFolderId;
		List<StoredFolder> folders = new ArrayList<>();
		List<StoredItem> items = new ArrayList<>();
	}

	/** A folder as written to the file. */
	private static final class StoredFolder {
		UUID id;
		String name;
		UUID parentId;
		long created;

		static StoredFolder of(QueryFolder folder) {
			StoredFolder stored = new StoredFolder();
			stored.id = folder.getId();
			stored.name = folder.getName();
			stored.parentId = folder.getParentId();
			// A null time is stored as 0, which reads back as the epoch.
			stored.created = folder.getCreated() == null ? 0 : folder.getCreated().toEpochMilli();
			return stored;
		}

		QueryFolder toFolder() {
			QueryFolder folder = new QueryFolder(name, Instant.ofEpochMilli(created));
			folder.setId(id);
			folder.setParentId(parentId);
			return folder;
		}
	}

	/**
	 * A saved query of the given kind, as the editors of that kind expect it.
	 */
	static BookmarkItem create(ItemKind kind, String text) {
		// Kinds not listed get a plain BookmarkItem. QUERY text becomes a FindQuery.
		switch (kind) {
			case SQL_QUERY:
				return new SavedQuery(text, Instant.now());
			case AGGREGATION:
				return new Bookmark(text, Instant.now());
			case SCRIPT:
				return new ScriptBookmark(text, Instant.now());
			case QUERY:
				return new FindQuery(text);
			default:
				return new BookmarkItem(kind, text);
		}
	}

	/** An item as written to the file. */
	private static final class StoredItem {
		ItemKind type;
		UUID id;
		String name;
		UUID parentId;
		UUID ownerId;
		long timestamp;
		String text;

		static StoredItem of(BookmarkItem item) {
			StoredItem stored = new StoredItem();
			stored.type = item.getType();
			stored.id = item.getId();
			stored.name = item.getName();
			stored.parentId = item.getParentId();
			stored.ownerId = item.getOwnerId();
			// A null timestamp is stored as 0, which reads back as the epoch.
			stored.timestamp = item.getTimestamp() == null ? 0 : item.getTimestamp().toEpochMilli();
			stored.text = item.getText();
			return stored;
		}

		BookmarkItem toItem() {
			// Built through create() so that each kind gets its own class. The text goes in
			// through the constructor.
			BookmarkItem item = create(type, text);
			item.setId(id);
			item.setName(name);
			item.setParentId(parentId);
			item.setOwnerId(ownerId);
			item.setTimestamp(Instant.ofEpochMilli(timestamp));
			return item;
		}
	}
}
