package app.utils;

import org.apache.commons.lang3.StringUtils;

import com.mongodb.client.model.Collation;

/**
 * Writes a find query as mongo shell text, e.g.
 * {@code db.getCollection("orders").find({a: 1}, {b: 1}).sort({c: -1}).skip(5).limit(10)}.
 */
public final class QueryTextBuilder {

	private QueryTextBuilder() {
	}

	/**
	 * The query as shell text. An empty projection or sort, a skip or limit of 0 and a null collation are
	 * left out. The sort is written whether the server or the view sorts.
	 */
	public static String build(String collection, String filter, String projection, String sort, int skip, int limit,
			boolean serverSide, Collation collation) {
		// Double quotes in the name are escaped so the string literal stays closed.
		StringBuilder text = new StringBuilder("db.getCollection(\"").append(collection.replace("\"", "\\\""))
				.append("\").find(").append(isEmpty(filter) ? "{}" : filter.trim());
		if (!isEmpty(projection)) {
			text.append(", ").append(projection.trim());
		}
		text.append(")");
		if (!isEmpty(sort)) {
			text.append(".sort(").append(sort.trim()).append(")");
		}
		if (skip > 0) {
			text.append(".skip(").append(skip).append(")");
		}
		if (limit > 0) {
			text.append(".limit(").append(limit).append(")");
		}
		if (collation != null) {
			text.append(".collation(").append(collation.asDocument().toJson()).append(")");
		}
		return text.toString();
	}

	/**
	 * Blank text and "{}" with any spacing, such as "{ }", count as empty.
	 */
	private static boolean isEmpty(String part) {
		return StringUtils.isBlank(part) || part.replaceAll("\\s", "").equals("{}");
	}
}
