/*
 * Turns documents, maps and JSON text into BSON documents and collations, writes documents as
 * relaxed-mode JSON, and classifies field names. Each method is static and stateless, and
 * conversions use the driver's default codec registry. Null input gives null from toBson and
 * toCollation, "null" from toJson, and an empty query from toFilter.
 */
package app.utils;

import java.util.Map;

import org.bson.BsonDocument;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.MongoClientSettings;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

/**
 * Converts between documents, their JSON text and driver objects, and checks field names.
 */
public final class BsonJsonConverter {

	/**
	 * Relaxed JSON mode; one shared settings instance serves every call to toFilter and toJson.
	 */
	private static final JsonWriterSettings RELAXED = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

	private BsonJsonConverter() {
	}

	/**
	 * A document, a map or JSON text as a BSON document.
	 */
	@SuppressWarnings("unchecked")
	public static BsonDocument toBson(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Bson) {
			// Covers Document, BsonDocument and filter builders alike, encoded with the default
			// codec registry.
			return ((Bson) value).toBsonDocument(BsonDocument.class, MongoClientSettings.getDefaultCodecRegistry());
		}
		if (value instanceof Map) {
			// A map is wrapped in a Document first so that its values are encoded by the same
			// registry.
			return new Document((Map<String, Object>) value).toBsonDocument(BsonDocument.class, MongoClientSettings.getDefaultCodecRegistry());
		}
		// Anything else is taken as JSON text by its toString; text that is not a JSON object
		// makes parse throw.
		return BsonDocument.parse(value.toString());
	}

	/**
	 * The filter as the JSON text of a query.
	 */
	public static String toFilter(Document filter) {
		return orEmpty(filter).toJson(RELAXED);
	}

	public static String toJson(Document document) {
		return document == null ? "null" : document.toJson(RELAXED);
	}

	public static Document orEmpty(Document document) {
		return document == null ? new Document() : document;
	}

	/**
	 * A collation from its document form (a document, a map or JSON text); null or an empty spec gives null.
	 */
	@SuppressWarnings("unchecked")
	public static Collation toCollation(Object spec) {
		if (spec == null) {
			return null;
		}
		Document doc;
		if (spec instanceof Map) {
			doc = new Document((Map<String, Object>) spec);
		} else if (spec.toString().isBlank()) {
			return null;
		} else {
			doc = Document.parse(spec.toString());
		}
		if (doc.isEmpty()) {
			return null;
		}
		Collation.Builder builder = Collation.builder();
		if (doc.containsKey("locale")) {
			builder.locale(doc.getString("locale"));
		}
		if (doc.containsKey("caseLevel")) {
			builder.caseLevel(doc.getBoolean("caseLevel"));
		}
		if (doc.containsKey("caseFirst")) {
			builder.collationCaseFirst(CollationCaseFirst.fromString(doc.getString("caseFirst")));
		}
		if (doc.containsKey("strength")) {
			// Read through Number so an int, long or double in the spec all work, e.g. 2.0 gives
			// strength 2.
			builder.collationStrength(CollationStrength.fromInt(((Number) doc.get("strength")).intValue()));
		}
		if (doc.containsKey("numericOrdering")) {
			builder.numericOrdering(doc.getBoolean("numericOrdering"));
		}
		if (doc.containsKey("alternate")) {
			builder.collationAlternate(CollationAlternate.fromString(doc.getString("alternate")));
		}
		if (doc.containsKey("maxVariable")) {
			builder.collationMaxVariable(CollationMaxVariable.fromString(doc.getString("maxVariable")));
		}
		if (doc.containsKey("normalization")) {
			builder.normalization(doc.getBoolean("normalization"));
		}
		if (doc.containsKey("backwards")) {
			builder.backwards(doc.getBoolean("backwards"));
		}
		return builder.build();
	}

	public static NameValidationResult checkFieldName(String name) {
		if (name == null || name.isEmpty()) {
			return NameValidationResult.IS_EMPTY;
		}
		// Checks run in this order, so a name like "$a.b" reports STARTS_WITH_DOLLAR, not
		// CONTAINS_DOT.
		if (name.indexOf('\0') >= 0) {
			return NameValidationResult.CONTAINS_NULL;
		}
		if (name.startsWith("$")) {
			return NameValidationResult.STARTS_WITH_DOLLAR;
		}
		if (name.contains(".")) {
			return NameValidationResult.CONTAINS_DOT;
		}
		return NameValidationResult.IS_VALID;
	}

	public static NameValidationResult validateName(String name) {
		return checkFieldName(name);
	}
}
