package t3.utils.model;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.document.FieldType;
import t3.utils.datasets.ColumnNode;
import t3.utils.datasets.ColumnRef;
import t3.utils.datasets.ContentNode;
import t3.utils.datasets.DatasetModel;
import t3.utils.datasets.TableDataset;
import t3.utils.mapping.MigrationUnit;
import t3.veltavio.options.ImportOptions;

/**
 * Reads the collections of a Hackolade model file (JSON) as import units: a unit per collection,
 * read from the table of the same name, with a field per property read from the column of the
 * same name. A nested document becomes a nested object read from the same table; arrays are left
 * out, as the model names no table for their elements. The units have no target database yet.
 */
public final class HackoladeParser {

	private HackoladeParser() {
	}

	/**
	 * Where the tables of the model are looked for in the SQL source.
	 */
	public static final class Config {
		/**
		 * Applied to every table the model names.
		 */
		private final String catalog;
		private final String schema;

		public Config(String catalog, String schema) {
			this.catalog = catalog;
			this.schema = schema;
		}
	}

	public static List<MigrationUnit> parse(String src, Config config) throws HackoladeParseException {
		Document model;
		try {
			// Document.parse throws unchecked exceptions for bad JSON; they are passed on checked,
			// with the parser's message.
			model = Document.parse(src);
		} catch (RuntimeException e) {
			throw new HackoladeParseException("The file is not a Hackolade JSON model: " + e.getMessage(), e);
		}
		// A missing key and a value that is not an array both count as no collections. An empty
		// array gives no units.
		if (!(model.get("collections") instanceof List)) {
			throw new HackoladeParseException("The file has no collections.");
		}
		List<MigrationUnit> units = new ArrayList<>();
		for (Object item : (List<?>) model.get("collections")) {
			// An entry that is not an object counts as unnamed, so the casts below are only
			// reached for documents.
			String name = item instanceof Document ? ((Document) item).getString("collectionName") : null;
			if (name == null || name.isEmpty()) {
				throw new HackoladeParseException("A collection of the model has no name.");
			}
			// The collection name is used as the table name, in the configured catalog and schema.
			TableDataset table = new TableDataset(config.catalog, config.schema, name);
			DatasetModel mapping = new DatasetModel(table);
			mapping.getRoot().setChild(content(table, ((Document) item).get("properties")));
			// No target database yet; the collection name is the target collection.
			units.add(new MigrationUnit(mapping, new ImportOptions(), null, name));
		}
		return units;
	}

	/**
	 * The properties come as a list of documents with a "name", or as a document by name.
	 */
	private static ContentNode content(TableDataset table, Object properties) throws HackoladeParseException {
		ContentNode content = new ContentNode();
		List<Document> fields = new ArrayList<>();
		// Any other value, including a missing one, gives an empty object.
		if (properties instanceof List) {
			for (Object property : (List<?>) properties) {
				fields.add((Document) property);
			}
		} else if (properties instanceof Document) {
			for (String name : ((Document) properties).keySet()) {
				// The key becomes the name. A "name" inside the entry replaces it, because putAll
				// writes over existing keys.
				Document property = new Document("name", name);
				property.putAll(((Document) properties).get(name, Document.class));
				fields.add(property);
			}
		}
		for (Document property : fields) {
			String name = property.getString("name");
			if (name == null || name.isEmpty()) {
				throw new HackoladeParseException("A property of collection " + table.getName() + " has no name.");
			}
			String type = property.getString("type");
			// Nested objects are read from the same table as the collection, one level deeper in
			// the document.
			if ("document".equals(type) || "object".equals(type)) {
				content.putField(name, content(table, property.get("properties")));
			} else if (!"array".equals(type)) {
				content.putField(name, new ColumnNode(new ColumnRef(table.getName(), name), name, fieldType(type, property.getString("mode"))));
			}
		}
		return content;
	}

	private static FieldType fieldType(String type, String mode) {
		if ("numeric".equals(type) || "number".equals(type)) {
			// The mode sets the integer width: number with int64 gives NUMBER_LONG, and number
			// with no mode gives NUMBER.
			if ("int32".equals(mode) || "integer".equals(mode)) {
				return FieldType.NUMBER_INT;
			} else if ("int64".equals(mode) || "long".equals(mode)) {
				return FieldType.NUMBER_LONG;
			}
			return FieldType.NUMBER;
		} else if ("boolean".equals(type)) {
			return FieldType.BOOLEAN;
		} else if ("date".equals(type) || "timestamp".equals(type)) {
			return FieldType.DATE;
		} else if ("binary".equals(type)) {
			return FieldType.BINARY;
		} else if ("objectId".equals(type)) {
			return FieldType.OBJECT_ID;
		}
		// Unknown or missing types are read as strings.
		return FieldType.STRING;
	}
}
