package t3.utils.editor.text;

import org.bson.BsonInvalidOperationException;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonParseException;
import org.bson.json.JsonWriterSettings;

/**
 * Lays out a JSON query over several lines, indented by a given number of spaces.
 */
public class QueryFormatter {

	private final JsonWriterSettings settings;

	public QueryFormatter(int indentWidth) {
		settings = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true)
				.indentCharacters(" ".repeat(Math.max(indentWidth, 0))).build();
	}

	/**
	 * The query laid out; text that is not a JSON document is returned as it is, null stays null.
	 */
	public String format(String query) {
		if (query == null || query.isBlank()) {
			return query;
		}
		try {
			return Document.parse(query).toJson(settings);
		} catch (JsonParseException | BsonInvalidOperationException | IllegalArgumentException e) {
			return query;
		}
	}
}
