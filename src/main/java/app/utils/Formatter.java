package app.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.bson.Document;
import org.bson.UuidRepresentation;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.configuration.CodecRegistries;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;

import com.mongodb.MongoClientSettings;

import app.utils.document.ArrayNode;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.ExportFormat;

/**
 * Turns document values into text: short display text for tree and table cells, and JSON text (shell syntax or
 * one of the {@link ExportFormat} flavours) for copying, tooltips and editors.
 */
public class Formatter {

	private static final String VALUE_KEY = "v";
	/** Writes the driver's values, DBRefs and UUIDs (standard representation) among them. */
	public static final DocumentCodec CODEC = new DocumentCodec(
			CodecRegistries.withUuidRepresentation(MongoClientSettings.getDefaultCodecRegistry(), UuidRepresentation.STANDARD));

	private final Writer shellWriter = new Writer(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build(), false);
	private final Writer fieldWriter = new Writer(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build(), false, true);

	/**
	 * A text written by a {@link Writer}.
	 */
	public static final class Output {
		public final String text;

		Output(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Writes values as JSON text of one flavour.
	 */
	public static final class Writer {
		private final JsonWriterSettings settings;
		private final boolean pure;
		private final boolean fields;

		Writer(JsonWriterSettings settings, boolean pure) {
			this(settings, pure, false);
		}

		Writer(JsonWriterSettings settings, boolean pure, boolean fields) {
			this.settings = settings;
			this.pure = pure;
			this.fields = fields;
		}

		/**
		 * The value (a field, a document, a map or a single value) as JSON text.
		 */
		@SuppressWarnings("unchecked")
		public Output write(Object value) {
			if (fields && value instanceof DocumentField) {
				return new Writer(settings, pure).convertValue(value, ValueFormat.NONE);
			}
			Object plain = plain(value, pure);
			if (plain instanceof Map) {
				return new Output(new Document((Map<String, Object>) plain).toJson(settings, CODEC));
			}
			String json = new Document(VALUE_KEY, plain).toJson(JsonWriterSettings.builder().outputMode(settings.getOutputMode()).build(), CODEC);
			int start = json.indexOf(':') + 1;
			return new Output(json.substring(start, json.lastIndexOf('}')).trim());
		}

		/**
		 * The value as a whole ({@link OutputMode#NONE}), or a field as its value only or as a pair with its path.
		 */
		public Output write(Object value, OutputMode mode) {
			return mode == OutputMode.NONE ? write(value) : convertValue(value, ValueFormat.valueOf(mode.name()));
		}

		public Output convert(Object document) {
			return write(document);
		}

		/**
		 * A field as JSON text in the given form; values that are not fields are written as they are.
		 */
		public Output convertValue(Object value, ValueFormat format) {
			if (!(value instanceof DocumentField) || format == ValueFormat.FIELD_VALUE_ONLY) {
				return new Writer(settings, pure).write(value);
			}
			DocumentField field = (DocumentField) value;
			String name = format == ValueFormat.FIELD_WITH_FULL_PATHNAME ? field.getPath() : field.getName();
			return new Output("\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\": " + new Writer(settings, pure).write(field).text);
		}
	}

	/**
	 * The writer of the JSON flavour.
	 */
	public Writer forExport(ExportFormat format) {
		switch (format) {
		case JSON_MONGOEXPORT:
			return new Writer(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build(), false);
		case JSON_SIMPLE_MULTILINE:
			return new Writer(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build(), false);
		case JSON_PURE_MULTILINE:
			return new Writer(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build(), true);
		default:
			return shellWriter;
		}
	}

	public Writer getShellFormatter() {
		return shellWriter;
	}

	/**
	 * The writer of shell syntax that writes a field as its name and value, e.g. {@code "_id": 1}.
	 */
	public Writer getFieldWriter() {
		return fieldWriter;
	}

	public Writer getWriter() {
		return shellWriter;
	}

	/**
	 * The short text of a value as a cell shows it: strings without quotes, ids as hex, dates in UTC,
	 * documents and arrays by their size, anything else in shell syntax.
	 */
	public String format(Object value) {
		if (value instanceof DocumentField) {
			DocumentField field = (DocumentField) value;
			if (field.isContainer()) {
				int size = field.getChildren().size();
				return field instanceof ArrayNode ? "[ " + size + (size == 1 ? " element ]" : " elements ]")
						: "{ " + size + (size == 1 ? " field }" : " fields }");
			}
			return format(field.getValue());
		}
		if (value == null) {
			return "null";
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		if (value instanceof ObjectId) {
			return ((ObjectId) value).toHexString();
		}
		if (value instanceof Date) {
			return isoDate((Date) value);
		}
		return shellWriter.write(value).text;
	}

	public String formatValue(Object value) {
		return format(value);
	}

	public String formatFieldText(DocumentField field) {
		return format(field);
	}

	/**
	 * The field's value in shell syntax.
	 */
	public String formatField(DocumentField field) {
		return shellWriter.write(field).text;
	}

	/**
	 * The id's value in shell syntax, e.g. ObjectId("...").
	 */
	public String formatId(DocumentField idField) {
		return formatField(idField);
	}

	public String formatToolTip(Object value) {
		return shellWriter.write(value).text;
	}

	/**
	 * The text an editor starts with for a new value of the type.
	 */
	public String defaultValueText(FieldType type) {
		if (type == null) {
			return "";
		}
		switch (type) {
		case NUMBER:
		case NUMBER_INT:
			return "0";
		case NUMBER_LONG:
			return "NumberLong(0)";
		case NUMBER_DECIMAL:
			return "NumberDecimal(\"0\")";
		case BOOLEAN:
			return "false";
		case NULL:
			return "null";
		case OBJECT_ID:
			return "ObjectId(\"" + new ObjectId().toHexString() + "\")";
		case DATE:
			return "ISODate(\"" + isoDate(new Date()) + "\")";
		case OBJECT:
		case DOCUMENT:
			return "{}";
		case ARRAY:
			return "[]";
		default:
			return "";
		}
	}

	private static String isoDate(Date date) {
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		return iso.format(date);
	}

	/**
	 * The value as maps, lists and driver values; fields become their values. With {@code pure}, values without
	 * a plain JSON form become text (ids as hex, dates as ISO text).
	 */
	private static Object plain(Object value, boolean pure) {
		if (value instanceof DocumentField) {
			DocumentField field = (DocumentField) value;
			if (!field.isContainer()) {
				return plain(field.getValue(), pure);
			}
			if (field instanceof ArrayNode) {
				List<Object> list = new ArrayList<>();
				for (DocumentField child : field.getChildren()) {
					list.add(plain(child, pure));
				}
				return list;
			}
			Map<String, Object> map = new LinkedHashMap<>();
			for (DocumentField child : field.getChildren()) {
				map.put(child.getName(), plain(child, pure));
			}
			return map;
		}
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<>();
			((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v, pure)));
			return map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			((List<?>) value).forEach(v -> list.add(plain(v, pure)));
			return list;
		}
		if (pure && value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean)) {
			if (value instanceof ObjectId) {
				return ((ObjectId) value).toHexString();
			}
			if (value instanceof Date) {
				return isoDate((Date) value);
			}
			return value.toString();
		}
		return value;
	}
}
