package t3.utils.editor;

import org.bson.Document;

import t3.utils.errors.ParseFailure;
import utils.docsview.DocumentWrites;

/**
 * Turns the query and update texts of the update and delete dialogs into documents.
 */
public final class JsonConverter {

	private JsonConverter() {
	}

	/**
	 * The filter a query text stands for; an empty text matches every document.
	 */
	public static Document parseQuery(String json) throws ParseFailure {
		// Null or whitespace-only text gives an empty filter, which matches every document.
		if (json == null || json.trim().isEmpty()) {
			return new Document();
		}
		// Validated first, so a bad text fails with a ParseFailure that carries a position.
		DocumentWrites.validateJson(json, true);
		return Document.parse(json);
	}

	/**
	 * The update document an update text stands for.
	 *
	 * @param operatorsOnly whether every top-level key must be an update operator such as $set (an update of many
	 *        documents can't replace them)
	 */
	public static Document parseUpdate(String json, boolean operatorsOnly) throws ParseFailure {
		DocumentWrites.validateJson(json, true);
		Document update = Document.parse(json);
		if (operatorsOnly) {
			for (String key : update.keySet()) {
				if (!key.startsWith("$")) {
					// Points at the first place the key's text appears in the JSON, or at offset 0
					// when it is not found.
					throw ParseFailure.at("Update may only contain update operators (e.g. $set), not '" + key + "'", json,
							Math.max(0, json.indexOf(key)));
				}
			}
		}
		return update;
	}
}
