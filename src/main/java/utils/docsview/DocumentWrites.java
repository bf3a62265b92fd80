package utils.docsview;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.model.Updates;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.connman.ServerConnection;
import t3.utils.errors.ParseFailure;
import t3.utils.mongo.DocumentConverter;

/**
 * The writes a collection view makes to its collection: field values, names, array elements and whole documents,
 * each addressed by the document's _id and the field's path.
 */
public class DocumentWrites {

	/**
	 * Picks the 1-based position out of a parse error message.
	 */
	private static final Pattern POSITION = Pattern.compile("Position: (\\d+)");

	private final MongoCollection<Document> collection;

	public DocumentWrites(ServerConnection connection, String databaseName, String collectionName) {
		this.collection = connection.getDatabase(databaseName).getCollection(collectionName);
	}

	public MongoCollection<Document> getCollection() {
		return collection;
	}

	private static Object idOf(DocumentField field) {
		// A root without an _id field throws here.
		return field.getRoot().getIdField().getValue();
	}

	public void setValue(DocumentField field, Object value) {
		collection.updateOne(Filters.eq("_id", idOf(field)), Updates.set(field.getPath(), value));
	}

	public void renameField(DocumentField field, String newName) {
		String path = field.getPath();
		int dot = path.lastIndexOf('.');
		// Only the last path segment changes: "a.b" renamed to "c" gives "a.c".
		String target = dot < 0 ? newName : path.substring(0, dot + 1) + newName;
		collection.updateOne(Filters.eq("_id", idOf(field)), Updates.rename(path, target));
	}

	/**
	 * Adds a field to a document or an embedded object.
	 */
	public void addField(DocumentField parent, String name, Object value) {
		String path = parent instanceof Document2 ? name : parent.getPath() + "." + name;
		collection.updateOne(Filters.eq("_id", idOf(parent)), Updates.set(path, value));
	}

	public void removeField(DocumentField field) {
		if (field.isChildOfArray()) {
			ArrayNode array = (ArrayNode) field.getParent();
			// Array elements are removed by index, because $unset on an element would leave a null
			// in its place.
			removeElement(array, array.getElements().indexOf(field));
		} else {
			collection.updateOne(Filters.eq("_id", idOf(field)), Updates.unset(field.getPath()));
		}
	}

	public void addElement(ArrayNode array, Object value) {
		collection.updateOne(Filters.eq("_id", idOf(array)), Updates.push(array.getPath(), value));
	}

	public void removeElement(ArrayNode array, int index) {
		// The whole array is rewritten from the view's copy. An index out of range throws before
		// any write.
		List<Object> values = new ArrayList<>(DocumentConverter.toList(array));
		values.remove(index);
		collection.updateOne(Filters.eq("_id", idOf(array)), Updates.set(array.getPath(), values));
	}

	public Object insert(String json) {
		Document document = Document.parse(json);
		collection.insertOne(document);
		// The stored _id, generated by the driver when the JSON has none.
		return document.get("_id");
	}

	/**
	 * Replaces a whole document with the given JSON; the document keeps its _id.
	 */
	public void replace(Document2 document, String json) {
		Object id = document.getIdField().getValue();
		Document replacement = Document.parse(json);
		// The view's _id overrides any _id in the JSON.
		replacement.put("_id", id);
		collection.replaceOne(Filters.eq("_id", id), replacement);
	}

	public long delete(List<Document2> documents) {
		List<Object> ids = new ArrayList<>();
		for (Document2 document : documents) {
			ids.add(document.getIdField().getValue());
		}
		// An empty list gives $in [], which deletes nothing, so the answer is 0.
		return collection.deleteMany(Filters.in("_id", ids)).getDeletedCount();
	}

	/**
	 * The document as it is now on the server; null when it is gone.
	 */
	public Document2 fetch(Object id) {
		Document found = collection.find(Filters.eq("_id", id)).first();
		return found == null ? null : DocumentConverter.convert(found);
	}

	/**
	 * Runs an update on the documents a query matches; an update of the form {@code {updatePipe: [...]}} is an
	 * aggregation pipeline.
	 */
	@SuppressWarnings("unchecked")
	public UpdateResult updateDocuments(String queryJson, String updateJson, boolean multi, boolean upsert) {
		Document query = Document.parse(queryJson);
		Document update = Document.parse(updateJson);
		UpdateOptions options = new UpdateOptions().upsert(upsert);
		// Only a lone updatePipe key counts as a pipeline. With any other key beside it, the
		// document is sent as an ordinary update.
		if (update.size() == 1 && update.get("updatePipe") instanceof List) {
			List<Bson> pipeline = (List<Bson>) update.get("updatePipe");
			return multi ? collection.updateMany(query, pipeline, options) : collection.updateOne(query, pipeline, options);
		}
		return multi ? collection.updateMany(query, update, options) : collection.updateOne(query, update, options);
	}

	public DeleteResult deleteDocuments(String queryJson) {
		return collection.deleteMany(Document.parse(queryJson));
	}

	/**
	 * Checks a JSON text a dialog is about to run.
	 *
	 * @param documentsOnly whether the text must be a document, rather than any value
	 * @throws ParseFailure where the text is not valid
	 */
	public static void validateJson(String json, boolean documentsOnly) throws ParseFailure {
		// Any JSON value is checked by wrapping it as the value of a field.
		String prefix = documentsOnly ? "" : "{\"v\": ";
		try {
			Document.parse(prefix + json + (documentsOnly ? "" : "}"));
		} catch (RuntimeException e) {
			Matcher position = POSITION.matcher(String.valueOf(e.getMessage()));
			// The prefix {"v": is 6 characters, so position 10 maps to offset 10 - 1 - 6 = 3. The
			// offset is kept between 0 and the text's length.
			int offset = position.find() ? Math.max(0, Integer.parseInt(position.group(1)) - 1 - prefix.length()) : 0;
			throw ParseFailure.at(e.getMessage(), json, Math.min(offset, json.length()));
		}
	}

	/**
	 * The value of the given type that a text stands for, as a user types it into a value editor.
	 *
	 * @throws IllegalArgumentException when the text is no value of that type
	 */
	public static Object parseValue(String text, FieldType type) {
		switch (type) {
		case STRING:
			// Strings are kept exactly as typed, while the other types are trimmed.
			return text;
		case NUMBER:
			return Double.valueOf(text.trim());
		case NUMBER_INT:
			return Integer.valueOf(text.trim());
		case NUMBER_LONG:
			return Long.valueOf(text.trim());
		case NUMBER_DECIMAL:
			return new Decimal128(new BigDecimal(text.trim()));
		case BOOLEAN:
			// Only true or false in any case is accepted, since Boolean.valueOf alone would turn
			// any other text into false.
			if ("true".equalsIgnoreCase(text.trim()) || "false".equalsIgnoreCase(text.trim())) {
				return Boolean.valueOf(text.trim());
			}
			throw new IllegalArgumentException("Not a boolean: " + text);
		case NULL:
			// The text is ignored.
			return null;
		case OBJECT_ID:
			return new ObjectId(text.trim());
		case DATE:
			// Needs an ISO-8601 instant in UTC with a Z suffix.
			return Date.from(Instant.parse(text.trim()));
		case OBJECT:
		case DOCUMENT:
			return Document.parse(text);
		case ARRAY:
			// Wrapped as in validateJson so that a bare array can be parsed.
			return Document.parse("{\"v\": " + text + "}").get("v");
		default:
			throw new IllegalArgumentException("Values of type " + type.getDescription() + " can't be entered as text");
		}
	}
}
