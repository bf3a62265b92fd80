package utils.docsview;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents of the last result, held at their positions in the whole query result, so that pages within them
 * are shown without asking the server again.
 */
public class Pagination {

	public static final int[] PAGE_SIZES = { 10, 20, 50, 100, 200, 500, 1000 };

	private final List<Object> documents = new ArrayList<>();
	private int offset;

	/**
	 * Holds a result's documents; they are the last of the {@code totalCount} documents known for the query.
	 */
	public void setDocuments(List<?> documents, int totalCount) {
		this.documents.clear();
		this.documents.addAll(documents);
		// The offset places the held documents at the end of the result. For a count of 120 with
		// 20 documents, they sit at 100 to 119. The offset is never below 0.
		offset = Math.max(0, totalCount - documents.size());
	}

	public void clear() {
		documents.clear();
		offset = 0;
	}

	/**
	 * The position of the last document held, -1 when none is.
	 */
	public int getLastIndex() {
		// With nothing held and offset 0, this gives -1.
		return offset + documents.size() - 1;
	}

	/**
	 * Whether the documents held cover the whole page.
	 */
	public boolean hasPage(int skip, int limit) {
		// With documents held at 100 to 119, skip 100 limit 20 is covered, but skip 110 limit 20
		// is not.
		return skip >= offset && skip + limit <= offset + documents.size();
	}

	/**
	 * The documents held at positions {@code skip} to {@code skip + limit - 1}.
	 */
	public List getPage(int skip, int limit) {
		// The range is clamped to what is held, so a page partly outside gives only the held part,
		// which can be empty.
		int from = Math.min(Math.max(skip - offset, 0), documents.size());
		int to = Math.min(Math.max(skip + limit - offset, from), documents.size());
		return new ArrayList<>(documents.subList(from, to));
	}

	public void replace(Object oldDocument, Object newDocument) {
		// Uses equals and replaces only the first match; a document that is not held is ignored.
		int index = documents.indexOf(oldDocument);
		if (index >= 0) {
			documents.set(index, newDocument);
		}
	}

	public void remove(Object document) {
		// Only the first match is removed. The offset stays, so later documents move down one
		// position.
		documents.remove(document);
	}
}
