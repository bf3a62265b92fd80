package t3.eldanex.gui.queries;

import t3.sharing.BookmarkTarget;
import t3.sharing.SharedFolder;

/**
 * The places new saved queries are made in: the local saved queries, or a shared folder's.
 */
public final class QueryManagerRegistry {

	private final QueryStores.Context context;

	private QueryManagerRegistry(QueryStores.Context context) {
		this.context = context;
	}

	public static QueryManagerRegistry getActive() {
		// A new registry on each call; nothing is cached.
		return new QueryManagerRegistry(QueryStores.defaultContext());
	}

	public static QueryManagerRegistry forFolder(SharedFolder folder) {
		// contextFor ignores its argument, so queries land where getActive puts them.
		return new QueryManagerRegistry(QueryStores.contextFor(folder));
	}

	/**
	 * A new query in this place, for the new-query dialog to fill and save.
	 */
	public BookmarkTarget getTarget() {
		return new BookmarkTarget(context.newQuery());
	}
}
