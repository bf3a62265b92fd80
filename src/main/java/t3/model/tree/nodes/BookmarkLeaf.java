package t3.model.tree.nodes;

import java.time.Instant;
import java.util.concurrent.CompletableFuture;

import t3.eldanex.gui.store.BookmarkItem;

/**
 * A saved query as a leaf of the saved-query tree; its stored copy is read when asked for.
 */
public class BookmarkLeaf extends QueryNode {

	public BookmarkLeaf(BookmarkItem query, BookmarkNode parent) {
		super(query, parent);
	}

	/**
	 * The query as it stands in its store now (null when it was removed).
	 */
	public CompletableFuture<BookmarkItem> loadSavedQuery() {
		// Same as loadBookmark: the store is read on the calling thread and the future is already
		// complete.
		return loadBookmark();
	}

	/**
	 * Local saved queries hold no further queries.
	 */
	public boolean isContainer() {
		return false;
	}

	public Metadata getMetadata() {
		// Local queries record no author, so lastModifiedBy is always null here.
		return new Metadata(getQuery().getTimestamp(), null);
	}

	/**
	 * When and by whom the saved query was last changed.
	 */
	public record Metadata(Instant lastModified, String lastModifiedBy) {

		/**
		 * Bean-style getters beside the record's own accessors.
		 */
		public Instant getLastModified() {
			return lastModified;
		}

		public String getLastModifiedBy() {
			return lastModifiedBy;
		}
	}
}
