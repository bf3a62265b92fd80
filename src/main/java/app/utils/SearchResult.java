package app.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.math3.util.Pair;

import app.utils.document.Document2;

/**
 * One field found by a value search: the database, collection and document it is in, its key path and
 * value as text, and where the search text occurs in each (start and end index pairs).
 */
public class SearchResult {

	/**
	 * The document a match was found in.
	 */
	public static class Entry {

		private final Document2 document;

		public Entry(Document2 document) {
			this.document = document;
		}

		public Document2 getDocument() {
			return document;
		}
	}

	private final String database;
	private final String collection;
	private final Entry entry;
	private final String key;
	private final String value;
	private final List<Pair<Integer, Integer>> keyHighlights;
	private final List<Pair<Integer, Integer>> valueHighlights;

	/**
	 * searchText and matchCase only shape the highlights and are not stored.
	 */
	public SearchResult(String database, String collection, Entry entry, String key, String value, String searchText,
			boolean matchCase) {
		this.database = database;
		this.collection = collection;
		this.entry = entry;
		this.key = key;
		this.value = value;
		// Highlights are computed once here. The key and value are not searched again.
		this.keyHighlights = occurrences(key, searchText, matchCase);
		this.valueHighlights = occurrences(value, searchText, matchCase);
	}

	/**
	 * Where the search text occurs in the text, as start and end index pairs.
	 */
	public static List<Pair<Integer, Integer>> occurrences(String text, String searchText, boolean matchCase) {
		List<Pair<Integer, Integer>> ranges = new ArrayList<>();
		// An empty needle is rejected because indexOf("") matches at every index, and the loop
		// would never advance.
		if (text == null || searchText == null || searchText.isEmpty()) {
			return ranges;
		}
		String haystack = matchCase ? text : text.toLowerCase(Locale.ROOT);
		String needle = matchCase ? searchText : searchText.toLowerCase(Locale.ROOT);
		// Matches do not overlap: searching "aa" in "aaaa" gives (0,2) and (2,4).
		int at = haystack.indexOf(needle);
		while (at >= 0) {
			// The end index is exclusive: "ab" found at 3 gives (3,5).
			ranges.add(new Pair<>(at, at + needle.length()));
			at = haystack.indexOf(needle, at + needle.length());
		}
		return ranges;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	public Entry getEntry() {
		return entry;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public List<Pair<Integer, Integer>> getKeyHighlights() {
		return keyHighlights;
	}

	public List<Pair<Integer, Integer>> getValueHighlights() {
		return valueHighlights;
	}
}
