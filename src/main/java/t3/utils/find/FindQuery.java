package t3.utils.find;

import java.util.Objects;

import org.bson.Document;

import t3.eldanex.gui.store.BookmarkItem;
import t3.resources.ItemKind;

/**
 * A saved find query. Its text is a JSON document with the {@link QueryField} keys: query, projection and
 * sort as JSON text, skip and limit as numbers in text, and the timestamp in epoch milliseconds.
 */
public class FindQuery extends BookmarkItem {

	/**
	 * The text is kept as given; call normalize() to trim it and fill in defaults.
	 */
	public FindQuery(String json) {
		super(ItemKind.QUERY, json);
	}

	/**
	 * The kind of saved query this class holds.
	 */
	public static ItemKind documentType() {
		return ItemKind.QUERY;
	}

	/**
	 * Parses the text again on every call. A null or blank text gives an empty document, so every
	 * getter then returns "" or 0.
	 */
	private Document document() {
		return getText() == null || getText().isBlank() ? new Document() : Document.parse(getText());
	}

	/**
	 * A missing key gives "", and any other value its toString().
	 */
	private String field(QueryField field) {
		Object value = document().get(field.getFieldValue());
		return value == null ? "" : value.toString();
	}

	/**
	 * Surrounding blanks are ignored and a missing or empty value counts as 0. Other text, or a
	 * number outside int range, throws NumberFormatException.
	 */
	private int number(QueryField field) {
		String value = field(field).trim();
		return value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	public String getQuery() {
		return field(QueryField.QUERY);
	}

	public String getFilter() {
		return getQuery();
	}

	/**
	 * Whether the server sorts the results; saved queries without the setting sort on the server.
	 */
	public boolean isServerSide() {
		// Boolean.parseBoolean takes "true" in any case; any other saved value means false.
		Object value = document().get("serverSide");
		return value == null || Boolean.parseBoolean(value.toString());
	}

	/**
	 * The collation as saved (a document), or null.
	 */
	public Object getCollationSpec() {
		return document().get("collation");
	}

	public String getProjection() {
		return field(QueryField.PROJECTION);
	}

	public String getSort() {
		return field(QueryField.SORT);
	}

	public int getSkip() {
		return number(QueryField.SKIP);
	}

	public int getLimit() {
		return number(QueryField.LIMIT);
	}

	/**
	 * Rewrites the text with trimmed parts, an empty projection or sort as {} and skip and limit as plain
	 * numbers, so equal queries have equal text apart from their timestamps.
	 */
	public void normalize() {
		// Starts from the parsed text, so keys other than the five rewritten ones (timestamp,
		// serverSide, collation) are kept.
		Document document = document();
		document.put(QueryField.QUERY.getFieldValue(), getQuery().trim());
		document.put(QueryField.PROJECTION.getFieldValue(), getProjection().isBlank() ? "{}" : getProjection().trim());
		document.put(QueryField.SORT.getFieldValue(), getSort().isBlank() ? "{}" : getSort().trim());
		// Written as text, e.g. " 05" is saved as "5".
		document.put(QueryField.SKIP.getFieldValue(), Integer.toString(getSkip()));
		document.put(QueryField.LIMIT.getFieldValue(), Integer.toString(getLimit()));
		setText(document.toJson());
	}

	/**
	 * The query as shell call text, e.g. find({a: 1}, {b: 1}).sort({c: 1}).skip(5).limit(10).
	 */
	@Override
	public String getDisplayText() {
		// Blank query shows as {}; projection and sort equal to {}, and skip or limit of 0, are
		// left out.
		StringBuilder text = new StringBuilder("find(").append(getQuery().isBlank() ? "{}" : getQuery().trim());
		if (!getProjection().isBlank() && !getProjection().trim().equals("{}")) {
			text.append(", ").append(getProjection().trim());
		}
		text.append(")");
		if (!getSort().isBlank() && !getSort().trim().equals("{}")) {
			text.append(".sort(").append(getSort().trim()).append(")");
		}
		if (getSkip() > 0) {
			text.append(".skip(").append(getSkip()).append(")");
		}
		if (getLimit() > 0) {
			text.append(".limit(").append(getLimit()).append(")");
		}
		return text.toString();
	}

	/**
	 * Ignores the timestamp, serverSide and collation. Strings compare as stored, so " {a:1}"
	 * differs from "{a:1}" unless both were normalized.
	 */
	@Override
	public boolean hasSameContent(BookmarkItem other) {
		if (!(other instanceof FindQuery)) {
			return false;
		}
		FindQuery query = (FindQuery) other;
		return Objects.equals(getQuery(), query.getQuery()) && Objects.equals(getProjection(), query.getProjection())
				&& Objects.equals(getSort(), query.getSort()) && getSkip() == query.getSkip()
				&& getLimit() == query.getLimit();
	}
}
