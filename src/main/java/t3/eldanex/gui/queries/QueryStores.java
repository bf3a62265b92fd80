package t3.eldanex.gui.queries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.resources.ItemKind;

/**
 * The saved-query stores as the Query Manager sees them: the local saved queries and the history live in the
 * local {@link QueryStore}; shared, team and connection stores hold nothing while team sharing is off.
 */
public final class QueryStores {

	/**
	 * Each check runs find twice, and each find searches every item kind. Local means found and
	 * not in its kind's history.
	 */
	public static final Store localStore = id -> find(id) != null && !isHistory(find(id));
	public static final Store historyStore = id -> find(id) != null && isHistory(find(id));
	/**
	 * These three always report false.
	 */
	public static final Store sharedStore = id -> false;
	public static final Store teamStore = id -> false;
	public static final Store connectionStore = id -> false;

	private QueryStores() {
	}

	/**
	 * A store of saved queries, asked whether it holds an id.
	 */
	public interface Store {
		boolean contains(UUID id);
	}

	/**
	 * Where new queries are made.
	 */
	public interface Context {
		BookmarkItem newQuery();
	}

	/**
	 * New queries go to the top folder of the local store.
	 */
	public static Context defaultContext() {
		return () -> {
			BookmarkItem query = new BookmarkItem(ItemKind.QUERY, "");
			query.setParentId(QueryStore.getRootFolderId());
			return query;
		};
	}

	/**
	 * New queries of a connection folder; they go to the local store as long as team sharing is off.
	 */
	public static Context contextFor(Object target) {
		return defaultContext();
	}

	/**
	 * Saves a copy of each query next to it, named as a copy.
	 *
	 * @return the copies
	 */
	public static List<BookmarkItem> duplicate(Collection<BookmarkItem> queries) {
		List<BookmarkItem> copies = new ArrayList<>();
		for (BookmarkItem query : queries) {
			// Null entries are skipped, so the result may be shorter than the input.
			if (query == null) {
				continue;
			}
			// The copy keeps type, text, parent and owner, and is saved in the original's store.
			BookmarkItem copy = new BookmarkItem(query.getType(), query.getText());
			copy.setParentId(query.getParentId());
			copy.setOwnerId(query.getOwnerId());
			copy.setName(copyName(query));
			query.getStore().save(copy);
			copies.add(copy);
		}
		return copies;
	}

	private static String copyName(BookmarkItem query) {
		// A null name gives " (copy)". If "Report (copy)" is taken, "Report (copy 2)" is tried,
		// then "(copy 3)", until a name is free in that folder.
		String base = Objects.requireNonNullElse(query.getName(), "") + " (copy)";
		String name = base;
		for (int n = 2; query.getStore().findResource(name, query.getParentId()) != null; n++) {
			name = base.substring(0, base.length() - 1) + " " + n + ")";
		}
		return name;
	}

	public static void delete(List<BookmarkItem> queries) {
		QueryStore.removeAll(queries);
	}

	private static BookmarkItem find(UUID id) {
		for (ItemKind kind : ItemKind.values()) {
			// The first kind whose store holds the id wins.
			BookmarkItem item = QueryStore.of(kind).find(id);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	private static boolean isHistory(BookmarkItem item) {
		return QueryStore.of(item.getType()).getHistory().contains(item);
	}
}
