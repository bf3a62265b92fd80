package t3.utils.export;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoIterable;
import com.mongodb.client.model.ReplaceOptions;

import app.utils.DocumentSqlExport;
import app.utils.Formatter;
import app.utils.document.Document2;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.mongo.DocumentConverter;
import t3.utils.schema.AbstractSchemaScanner;
import t3.utils.sqlexport.ScriptExporter;
import t3.utils.sqlexport.mongomappings.DropOption;
import t3.utils.sqlexport.mongomappings.MappingContext;
import t3.utils.sqlexport.mongomappings.SourceCollection;
import t3.utils.sqlexport.mongomappings.TableMapping;

/**
 * Moves documents between a collection and JSON or CSV files.
 */
public final class DocumentTransfer {

	/**
	 * Documents per insertMany call; for example, 1,200 documents go as 500, 500 and 200.
	 */
	private static final int BATCH = 500;

	private DocumentTransfer() {
	}

	/**
	 * Without append, the default options create the file or truncate it.
	 */
	private static BufferedWriter open(Path file, boolean append) throws IOException {
		return append ? Files.newBufferedWriter(file, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND)
				: Files.newBufferedWriter(file, StandardCharsets.UTF_8);
	}

	/**
	 * Writes the documents in the JSON flavour, after the file's content when {@code append}; returns how many were
	 * written.
	 */
	public static long exportJson(Iterable<Document> documents, ExportFormat flavour, Path file, boolean append) throws IOException {
		Formatter.Writer writer = new Formatter().forExport(flavour);
		long count = 0;
		try (BufferedWriter out = open(file, append)) {
			for (Document document : documents) {
				// One document per line, which parseJson can read back.
				out.write(writer.write(document).text);
				out.write('\n');
				count++;
			}
		}
		return count;
	}

	/**
	 * Writes the given fields (dotted paths) of the documents as CSV, after the file's content (and without a
	 * header) when {@code append}; returns how many rows.
	 */
	public static long exportCsv(Iterable<Document> documents, List<String> fields, CsvOptions options, Path file, boolean append) throws IOException {
		Formatter formatter = new Formatter();
		long count = 0;
		try (BufferedWriter out = open(file, append)) {
			// An appended run gets no header, so none turns up in the middle of the file.
			if (options.hasHeader && !append) {
				out.write(CsvCodec.formatRow(fields, options.delimiter));
				out.write("\r\n");
			}
			for (Document document : documents) {
				List<String> cells = new ArrayList<>(fields.size());
				for (String field : fields) {
					Object value = valueAt(document, field);
					// A missing path gives an empty cell. Embedded documents and arrays go into
					// one cell as mongoexport JSON.
					cells.add(value == null ? "" : value instanceof Document || value instanceof List
							? formatter.forExport(ExportFormat.JSON_MONGOEXPORT).write(value).text : formatter.format(value));
				}
				out.write(CsvCodec.formatRow(cells, options.delimiter));
				out.write("\r\n");
				count++;
			}
		}
		return count;
	}

	/**
	 * Writes the documents as an SQL script to the file: the table (named after the collection, with tables for
	 * arrays) is dropped and created from the fields of the documents, then a row is inserted per document.
	 * Returns how many documents were written.
	 */
	public static long exportSql(MongoIterable<Document> documents, String table, Path file) {
		Document2 schema = new Document2();
		// The documents are iterated twice: once to merge their fields into the schema, then again
		// to write the rows.
		for (Document document : documents) {
			AbstractSchemaScanner.mergeInto(schema, DocumentConverter.convert(document), false);
		}
		TableMapping mapping = new TableMapping(DocumentSqlExport.exportWithOptions(table, schema, true, false, false), table);
		mapping.populate(new MappingContext());
		ScriptExporter exporter = new ScriptExporter(file.toString(), new SourceCollection(mapping, DropOption.DROP), null, true, new HashMap<>());
		exporter.export();
		try {
			for (Document document : documents) {
				exporter.exportDocument(DocumentConverter.convert(document), null);
			}
		} finally {
			// The exporter is closed even when a row fails.
			exporter.close();
		}
		return exporter.getStats().getDocumentCount();
	}

	/**
	 * The dotted paths of the fields in the first {@code limit} matching documents, in order of appearance.
	 */
	public static List<String> scanFields(MongoCollection<Document> collection, Bson filter, int limit) {
		// Keeps the order in which paths first appear and drops repeats.
		Collection<String> fields = new LinkedHashSet<>();
		for (Document document : collection.find(filter).limit(limit)) {
			collectPaths("", document, fields);
		}
		return new ArrayList<>(fields);
	}

	private static void collectPaths(String prefix, Document document, Collection<String> into) {
		for (Map.Entry<String, Object> entry : document.entrySet()) {
			String path = prefix + entry.getKey();
			// Only embedded documents are descended into; an array counts as a single path.
			if (entry.getValue() instanceof Document) {
				collectPaths(path + ".", (Document) entry.getValue(), into);
			} else {
				into.add(path);
			}
		}
	}

	static Object valueAt(Document document, String path) {
		Object value = document;
		// For example, "a.b" on {a: {b: 1}} gives 1. A missing field or a non-document along the
		// path gives null.
		for (String part : path.split("\\.")) {
			if (!(value instanceof Document)) {
				return null;
			}
			value = ((Document) value).get(part);
		}
		return value;
	}

	/**
	 * The documents of a JSON text: one or more documents one after another, or an array of them, in any flavour
	 * this program writes.
	 */
	public static List<Document> parseJson(String text) {
		List<Document> documents = new ArrayList<>();
		int depth = 0;
		int start = -1;
		boolean inString = false;
		char quote = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (inString) {
				if (c == '\\') {
					// Skips the escaped character, so \" does not end the string.
					i++;
				} else if (c == quote) {
					inString = false;
				}
			} else if (c == '"' || c == '\'') {
				// Both quote kinds are tracked so that braces inside strings are not counted.
				inString = true;
				quote = c;
			} else if (c == '{') {
				// Only the outermost braces mark a document. Text between documents, such as array
				// brackets and commas, is ignored. An unclosed last object is dropped.
				if (depth++ == 0) {
					start = i;
				}
			} else if (c == '}' && --depth == 0) {
				documents.add(Document.parse(text.substring(start, i + 1)));
			}
		}
		return documents;
	}

	/**
	 * Inserts the documents of a JSON file; returns how many were inserted.
	 */
	public static long importJson(Path file, MongoCollection<Document> collection) throws IOException {
		// The whole file is read into memory before anything is inserted.
		List<Document> documents = parseJson(Files.readString(file, StandardCharsets.UTF_8));
		for (int i = 0; i < documents.size(); i += BATCH) {
			collection.insertMany(documents.subList(i, Math.min(documents.size(), i + BATCH)));
		}
		return documents.size();
	}

	/**
	 * The documents the CSV text gives: header names (dotted paths make embedded documents) or field1, field2...,
	 * values typed as numbers, booleans or text, empty fields handled by the options' strategy.
	 */
	public static List<Document> readCsv(Reader in, CsvOptions options, int maxDocuments) throws IOException {
		// One extra row is read for a possible header; for example, maxDocuments 10 reads 11 rows.
		List<List<String>> rows = CsvCodec.parse(in, options.delimiter, maxDocuments < 0 ? -1 : maxDocuments + 1);
		List<Document> documents = new ArrayList<>();
		if (rows.isEmpty()) {
			return documents;
		}
		List<String> names = options.hasHeader ? rows.get(0) : null;
		for (List<String> row : rows.subList(options.hasHeader ? 1 : 0, rows.size())) {
			// Without a header, the extra row read is cut off here.
			if (maxDocuments >= 0 && documents.size() == maxDocuments) {
				break;
			}
			Document document = new Document();
			for (int i = 0; i < row.size(); i++) {
				// Columns beyond the header are named by position, counted from 1; for example,
				// the fourth is field4.
				String name = names != null && i < names.size() ? names.get(i) : "field" + (i + 1);
				String cell = row.get(i);
				// Skipping and the type lookup use the CSV name. Renaming comes after them.
				if (options.skippedFields.contains(name)) {
					continue;
				}
				Function<String, Object> type = options.fieldTypes.getOrDefault(name, DocumentTransfer::typed);
				name = options.fieldNames.getOrDefault(name, name);
				// EXCLUDE leaves the field out; MAKE_NULL stores the field with a null value.
				if (cell.isEmpty()) {
					switch (options.emptyFieldStrategy) {
					case MAKE_NULL -> putPath(document, name, null);
					case MAKE_EMPTY_STRING -> putPath(document, name, "");
					case EXCLUDE -> { }
					}
				} else {
					putPath(document, name, type.apply(cell));
				}
			}
			documents.add(document);
		}
		return documents;
	}

	public static List<Document> readCsv(String text, CsvOptions options, int maxDocuments) throws IOException {
		return readCsv(new StringReader(text), options, maxDocuments);
	}

	/**
	 * Inserts the documents of a CSV file; returns how many were inserted.
	 */
	public static long importCsv(Path file, CsvOptions options, MongoCollection<Document> collection) throws IOException {
		List<Document> documents;
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			documents = readCsv(in, options, -1);
		}
		for (int i = 0; i < documents.size(); i += BATCH) {
			collection.insertMany(documents.subList(i, Math.min(documents.size(), i + BATCH)));
		}
		return documents.size();
	}

	/**
	 * Copies documents into a collection; a document whose _id is taken replaces the old one when
	 * {@code replaceDuplicates}, else it is skipped. Returns how many were written.
	 */
	public static long copyCollection(Iterable<Document> documents, MongoCollection<Document> target, boolean replaceDuplicates) {
		long count = 0;
		for (Document document : documents) {
			if (replaceDuplicates) {
				// The upsert replaces the document with the same _id, or inserts it when there is
				// none.
				target.replaceOne(new Document("_id", document.get("_id")), document, new ReplaceOptions().upsert(true));
				count++;
			} else {
				try {
					target.insertOne(document);
					count++;
				} catch (MongoWriteException e) {
					// Only duplicate-key errors are skipped, and those are not counted. Any other
					// error ends the copy, and documents already written stay.
					if (e.getError().getCategory() != ErrorCategory.DUPLICATE_KEY) {
						throw e;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Creates missing levels and overwrites non-document values on the way; for example, "a.b" = 1
	 * on {} gives {a: {b: 1}}.
	 */
	private static void putPath(Document document, String path, Object value) {
		String[] parts = path.split("\\.");
		Document target = document;
		for (int i = 0; i < parts.length - 1; i++) {
			Object child = target.get(parts[i]);
			if (!(child instanceof Document)) {
				child = new Document();
				target.put(parts[i], child);
			}
			target = (Document) child;
		}
		target.put(parts[parts.length - 1], value);
	}

	public static Object typed(String cell) {
		// Only lowercase true and false are read as booleans.
		if (cell.equals("true") || cell.equals("false")) {
			return Boolean.valueOf(cell);
		}
		// Up to 18 digits always fit a long. A leading zero, as in "007", keeps the text. Values
		// in int range become Integer; for example, 3000000000 stays a Long.
		if (cell.matches("-?(0|[1-9]\\d{0,17})")) {
			long number = Long.parseLong(cell);
			return number == (int) number ? (Object) (int) number : (Object) number;
		}
		// A fraction part is required, so "1e5" and "1." stay text.
		if (cell.matches("-?(0|[1-9]\\d*)\\.\\d+([eE][-+]?\\d+)?")) {
			return Double.valueOf(cell);
		}
		if (cell.matches("[0-9a-f]{24}")) {
			return new ObjectId(cell);
		}
		// Only UTC instants ending in Z, with at most milliseconds, become dates.
		if (cell.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(\\.\\d{1,3})?Z")) {
			return Date.from(java.time.Instant.parse(cell));
		}
		return cell;
	}
}
