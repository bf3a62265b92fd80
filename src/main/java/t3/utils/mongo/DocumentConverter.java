/*
 * Converts driver documents to document trees and back by recursion. toField walks a value,
 * turning maps into object nodes, lists into array nodes and anything else into a leaf field typed
 * by getFieldType; toValue walks back, turning array nodes into lists, object nodes into Documents
 * and leaves into their value. The other public methods are entry points that lead into these two
 * paths. The class keeps no state.
 */
package t3.utils.mongo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import com.mongodb.DBRef;

import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentArray;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

/**
 * Converts between the driver's documents (org.bson) and the program's document trees ({@link Document2}):
 * objects become {@link DocumentArray} fields, arrays {@link ArrayNode} fields, and other values plain fields of
 * their BSON type.
 */
public final class DocumentConverter {

	private static final String ID = "_id";

	private DocumentConverter() {
	}

	/**
	 * A document tree of a driver document; its named node is "_id".
	 */
	public static Document2 convert(Document document) {
		// The root has an empty name, and each top-level entry becomes a child in the document's
		// own entry order.
		Document2 result = new Document2("", ID);
		for (Map.Entry<String, Object> entry : document.entrySet()) {
			result.addChild(toField(entry.getKey(), entry.getValue()));
		}
		return result;
	}

	public static Document2 fromDocument(Document document) {
		return convert(document);
	}

	/**
	 * A document tree of a map of values (as the driver gives them); nested maps become objects.
	 */
	public static Document2 fromMap(Map<String, Object> map) {
		// Wrapping the map in a Document lets the same walk handle it; nested maps are caught by
		// the Map check in toField.
		return convert(new Document(map));
	}

	/**
	 * The driver document of a document tree.
	 */
	public static Document convert(Document2 document) {
		return toDocument(document);
	}

	/**
	 * The driver document of an object field (or a whole document tree).
	 */
	public static Document toDocument(DocumentArray object) {
		Document result = new Document();
		for (DocumentField child : object.getChildren()) {
			// Children are appended in tree order; since Document is a map, a repeated child name
			// leaves one entry holding the last value.
			result.append(child.getName(), toValue(child));
		}
		return result;
	}

	public static List<Object> toList(ArrayNode array) {
		List<Object> result = new ArrayList<>();
		for (DocumentField element : array.getChildren()) {
			result.add(toValue(element));
		}
		return result;
	}

	public static Document convertArray(DocumentArray object) {
		return toDocument(object);
	}

	/**
	 * Same as toList, for an array node.
	 */
	public static List<Object> convertObject(ArrayNode array) {
		return toList(array);
	}

	/**
	 * The BSON type of a value as the driver gives it.
	 */
	public static FieldType getFieldType(Object value) {
		// The order of checks matters: CodeWithScope is tested before Code because it extends
		// Code, and a Document, being a Map, is typed OBJECT only after every specific BSON type
		// has been ruled out.
		if (value == null) {
			return FieldType.NULL;
		} else if (value instanceof String) {
			return FieldType.STRING;
		} else if (value instanceof Integer) {
			return FieldType.NUMBER_INT;
		} else if (value instanceof Long) {
			return FieldType.NUMBER_LONG;
		} else if (value instanceof Double || value instanceof Float) {
			return FieldType.NUMBER;
		} else if (value instanceof Decimal128) {
			return FieldType.NUMBER_DECIMAL;
		} else if (value instanceof Boolean) {
			return FieldType.BOOLEAN;
		} else if (value instanceof ObjectId) {
			return FieldType.OBJECT_ID;
		} else if (value instanceof Date) {
			return FieldType.DATE;
		} else if (value instanceof BsonTimestamp) {
			return FieldType.TIMESTAMP;
		} else if (value instanceof Binary || value instanceof byte[] || value instanceof UUID) {
			return FieldType.BINARY;
		} else if (value instanceof BsonRegularExpression || value instanceof Pattern) {
			return FieldType.REGEX;
		} else if (value instanceof CodeWithScope) {
			return FieldType.CODE_WITH_SCOPE;
		} else if (value instanceof Code) {
			return FieldType.CODE;
		} else if (value instanceof Symbol) {
			return FieldType.SYMBOL;
		} else if (value instanceof DBRef || value instanceof BsonDbPointer) {
			return FieldType.DBREF;
		} else if (value instanceof MinKey) {
			return FieldType.MIN_KEY;
		} else if (value instanceof MaxKey) {
			return FieldType.MAX_KEY;
		} else if (value instanceof BsonUndefined) {
			return FieldType.UNDEFINED;
		} else if (value instanceof Map) {
			return FieldType.OBJECT;
		} else if (value instanceof List) {
			return FieldType.ARRAY;
		}
		// Any other class, such as a Set, is typed UNKNOWN rather than rejected.
		return FieldType.UNKNOWN;
	}

	@SuppressWarnings("unchecked")
	private static DocumentField toField(String name, Object value) {
		// Maps, nested Documents included, become object nodes whose children follow the map's
		// iteration order.
		if (value instanceof Map) {
			DocumentArray object = new DocumentArray(name);
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				object.addChild(toField(entry.getKey(), entry.getValue()));
			}
			return object;
		}
		if (value instanceof List) {
			ArrayNode array = new ArrayNode(name);
			for (Object element : (List<Object>) value) {
				// Elements get an empty name, so their position is what tells them apart; an
				// element that is itself a map or list nests, e.g. [1, {a: 2}] gives a number
				// field and an object node holding field a.
				array.addElement(toField("", element));
			}
			return array;
		}
		// Everything else, null included, becomes a leaf holding the value with the type
		// getFieldType gives it.
		return new DocumentField(name, getFieldType(value), value);
	}

	/**
	 * Package-visible so DocumentReader can turn a field into a driver value; array and object
	 * nodes recurse through their children, and any other field gives its value as it is.
	 */
	static Object toValue(DocumentField field) {
		if (field instanceof ArrayNode) {
			return toList((ArrayNode) field);
		}
		if (field instanceof DocumentArray) {
			return toDocument((DocumentArray) field);
		}
		return field.getValue();
	}
}
