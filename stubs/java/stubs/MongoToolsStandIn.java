/*
 * Plays mongodump or mongorestore, depending on whether the first argument is "dump", by reading
 * the options into a map and then dumping to folders or an archive, or restoring from them,
 * through the Java driver. Where it behaves differently from the real tools, this is noted at the
 * lines below.
 */
package stubs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bson.BsonBinaryWriter;
import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.ConnectionString;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

/**
 * Stand-in for the mongodump and mongorestore command line tools (not available on this machine), started by the
 * scripts in stubs/bin. It writes and reads the tools' folder layout: {@code <out>/<db>/<coll>.bson} (the
 * documents, BSON one after another) and {@code <coll>.metadata.json} (options and indexes). Options understood:
 * --uri, --host, --port, -u/--username, -p/--password (else read from standard input), --authenticationDatabase, -d/--db, -c/--collection,
 * -o/--out, -q/--query, --dir, --archive=FILE (the tools' archive layout in one file), --gzip, --drop, --noIndexRestore,
 * --noOptionsRestore, --nsInclude, --nsExclude, --nsFrom/--nsTo (repeatable, {@code *} wildcards), --version and
 * --help; every other option is
 * accepted and ignored. Exit code 0 on success, 1 on failure.
 */
public final class MongoToolsStandIn {

	private static final String[] DUMP_OPTIONS = { "--uri", "--host", "--port", "--username", "--password",
			"--authenticationDatabase", "--db", "--collection", "--out", "--gzip", "--archive", "--query",
			"--readPreference", "--forceTableScan", "--dumpDbUsersAndRoles", "--oplog", "--numParallelCollections" };
	private static final String[] RESTORE_OPTIONS = { "--uri", "--host", "--port", "--username", "--password",
			"--authenticationDatabase", "--db", "--collection", "--dir", "--gzip", "--archive", "--drop",
			"--keepIndexVersion", "--noIndexRestore", "--noOptionsRestore", "--maintainInsertionOrder", "--stopOnError",
			"--bypassDocumentValidation", "--writeConcern", "--restoreDbUsersAndRoles", "--oplogReplay", "--oplogLimit",
			"--nsInclude", "--nsExclude", "--numParallelCollections", "--numInsertionWorkersPerCollection" };
	private static final List<String> FLAGS = List.of("--gzip", "--drop", "--keepIndexVersion", "--noIndexRestore",
			"--noOptionsRestore", "--maintainInsertionOrder", "--stopOnError", "--bypassDocumentValidation",
			"--restoreDbUsersAndRoles", "--oplogReplay", "--forceTableScan", "--dumpDbUsersAndRoles", "--oplog");

	private static final List<String> NAMESPACE_OPTIONS = List.of("--nsInclude", "--nsExclude", "--nsFrom", "--nsTo");
	private static final int ARCHIVE_MAGIC = 0x8199e26d;
	private static final int TERMINATOR = -1;

	private MongoToolsStandIn() {
	}

	public static void main(String[] args) {
		boolean dump = args.length > 0 && args[0].equals("dump");
		String tool = dump ? "mongodump" : "mongorestore";
		try {
			Map<String, String> options = new LinkedHashMap<>();
			List<String> positional = new ArrayList<>();
			for (int i = 1; i < args.length; i++) {
				String arg = args[i];
				String name = switch (arg) {
				case "-u" -> "--username";
				case "-p" -> "--password";
				case "-d" -> "--db";
				case "-c" -> "--collection";
				case "-o" -> "--out";
				case "-q" -> "--query";
				case "-h" -> "--host";
				default -> arg;
				};
				if (!name.startsWith("--")) {
					positional.add(arg);
				} else if (name.contains("=")) {
					put(options, name.substring(0, name.indexOf('=')), name.substring(name.indexOf('=') + 1));
				} else if (FLAGS.contains(name) || name.equals("--version") || name.equals("--help")) {
					options.put(name, "true");
				} else if (i + 1 < args.length) {
					put(options, name, args[++i]);
				}
			}
			if (options.containsKey("--version")) {
				System.out.println(tool + " version: 100.9.4 (stand-in)");
				return;
			}
			if (options.containsKey("--help")) {
				// The help output lists only the option names, with no descriptions or defaults,
				// unlike the real tools' help.
				System.out.println("Usage:\n  " + tool + " <options> " + (dump ? "" : "<directory or file to restore>") + "\n\nOptions:");
				for (String option : dump ? DUMP_OPTIONS : RESTORE_OPTIONS) {
					System.out.println("  " + option);
				}
				return;
			}
			try (MongoClient client = MongoClients.create(connectionString(options))) {
				if (dump && options.containsKey("--archive")) {
					dumpArchive(client, options);
				} else if (dump) {
					dump(client, options);
				} else if (options.containsKey("--archive")) {
					restoreArchive(client, options);
				} else {
					restore(client, options, positional.isEmpty() ? options.getOrDefault("--dir", "dump") : positional.get(0));
				}
			}
		} catch (Exception e) {
			log("Failed: " + e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * The --query filter of a dump (every document without one).
	 */
	private static Document query(Map<String, String> options) {
		return Document.parse(options.getOrDefault("--query", "{}"));
	}

	/**
	 * Keeps an option's value; the namespace options may be given several times and keep every value.
	 */
	private static void put(Map<String, String> options, String name, String value) {
		if (NAMESPACE_OPTIONS.contains(name)) {
			options.merge(name, value, (old, added) -> old + "\n" + added);
		} else {
			options.put(name, value);
		}
	}

	private static List<String> all(Map<String, String> options, String name) {
		return options.containsKey(name) ? List.of(options.get(name).split("\n")) : List.of();
	}

	/**
	 * The namespace a dumped db.collection is restored to after --nsInclude, --nsExclude and --nsFrom/--nsTo (with
	 * {@code *} wildcards); null when it is left out.
	 */
	private static String targetNamespace(String namespace, Map<String, String> options) {
		List<String> include = all(options, "--nsInclude");
		if (!include.isEmpty() && include.stream().noneMatch(p -> wildcard(p).matcher(namespace).matches())) {
			return null;
		}
		if (all(options, "--nsExclude").stream().anyMatch(p -> wildcard(p).matcher(namespace).matches())) {
			return null;
		}
		List<String> from = all(options, "--nsFrom");
		List<String> to = all(options, "--nsTo");
		for (int i = 0; i < from.size() && i < to.size(); i++) {
			Matcher matcher = wildcard(from.get(i)).matcher(namespace);
			if (matcher.matches()) {
				String target = to.get(i);
				for (int group = 1; group <= matcher.groupCount(); group++) {
					target = target.replaceFirst("\\*", Matcher.quoteReplacement(matcher.group(group)));
				}
				return target;
			}
		}
		return namespace;
	}

	private static Pattern wildcard(String pattern) {
		return Pattern.compile(Stream.of(pattern.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining("(.*)")));
	}

	private static ConnectionString connectionString(Map<String, String> options) throws IOException {
		if (options.containsKey("--uri")) {
			return new ConnectionString(options.get("--uri"));
		}
		String host = options.getOrDefault("--host", "localhost");
		if (!host.contains(":") && options.containsKey("--port")) {
			host += ":" + options.get("--port");
		}
		String credentials = "";
		if (options.containsKey("--username")) {
			String password = options.containsKey("--password") ? options.get("--password")
					: new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).readLine();
			credentials = encode(options.get("--username")) + ":" + encode(password == null ? "" : password) + "@";
		}
		String authSource = options.containsKey("--authenticationDatabase")
				? "?authSource=" + options.get("--authenticationDatabase") : "";
		return new ConnectionString("mongodb://" + credentials + host + "/" + authSource);
	}

	private static String encode(String text) {
		return java.net.URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	/**
	 * The collections --db and --collection select (all but local, config and system collections): each the
	 * listCollections entry with its "db" and the "metadata" the tools write.
	 */
	private static List<Document> collectionsToDump(MongoClient client, Map<String, String> options) {
		List<String> databases = options.containsKey("--db") ? List.of(options.get("--db"))
				: client.listDatabaseNames().into(new ArrayList<>()).stream().filter(d -> !d.equals("local") && !d.equals("config")).toList();
		List<Document> collections = new ArrayList<>();
		for (String name : databases) {
			MongoDatabase database = client.getDatabase(name);
			for (Document info : database.listCollections()) {
				String collection = info.getString("name");
				if ((options.containsKey("--collection") && !options.get("--collection").equals(collection))
						|| collection.startsWith("system.")) {
					continue;
				}
				Document metadata = new Document("options", info.get("options", new Document()))
						.append("indexes", database.getCollection(collection).listIndexes().into(new ArrayList<>()))
						.append("collectionName", collection).append("type", info.getString("type"));
				collections.add(new Document(info).append("db", name).append("metadata", metadata));
			}
		}
		return collections;
	}

	private static void dump(MongoClient client, Map<String, String> options) throws IOException {
		Path out = Paths.get(options.getOrDefault("--out", "dump"));
		boolean gzip = options.containsKey("--gzip");
		for (Document info : collectionsToDump(client, options)) {
			String name = info.getString("db");
			String collection = info.getString("name");
			Path folder = Files.createDirectories(out.resolve(name));
			String suffix = gzip ? ".gz" : "";
			Path bson = folder.resolve(collection + ".bson" + suffix);
			log("writing " + name + "." + collection + " to " + bson);
			long count = 0;
			try (OutputStream stream = output(bson, gzip)) {
				for (Document document : client.getDatabase(name).getCollection(collection).find(query(options))) {
					stream.write(encode(document));
					count++;
				}
			}
			try (OutputStream stream = output(folder.resolve(collection + ".metadata.json" + suffix), gzip)) {
				stream.write(info.get("metadata", Document.class).toJson(JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build())
						.getBytes(StandardCharsets.UTF_8));
			}
			log("done dumping " + name + "." + collection + " (" + count + " documents)");
		}
	}

	private static void restore(MongoClient client, Map<String, String> options, String dir) throws IOException {
		Path root = Paths.get(dir);
		long restored = 0;
		List<Path> files;
		try (Stream<Path> walk = Files.walk(root)) {
			files = walk.filter(p -> p.getFileName().toString().matches(".*\\.bson(\\.gz)?")).sorted().toList();
		}
		for (Path file : files) {
			String fileName = file.getFileName().toString();
			boolean gzip = fileName.endsWith(".gz");
			String collection = fileName.substring(0, fileName.indexOf(".bson"));
			String database = options.getOrDefault("--db", file.getParent().equals(root) ? "test" : file.getParent().getFileName().toString());
			if (options.containsKey("--collection")) {
				collection = options.get("--collection");
			}
			Path metadataFile = file.resolveSibling(fileName.replaceFirst("\\.bson(\\.gz)?$", ".metadata.json" + (gzip ? ".gz" : "")));
			Document metadata = null;
			if (Files.exists(metadataFile)) {
				try (InputStream in = input(metadataFile, gzip)) {
					metadata = Document.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
			List<RawBsonDocument> documents = new ArrayList<>();
			try (DataInputStream in = new DataInputStream(input(file, gzip))) {
				RawBsonDocument document;
				while ((document = readDocument(in)) != null) {
					documents.add(document);
				}
			}
			String target = targetNamespace(database + "." + collection, options);
			if (target == null) {
				continue;
			}
			log("restoring " + target + " from " + file);
			restored += restoreCollection(client.getDatabase(target.substring(0, target.indexOf('.'))),
					target.substring(target.indexOf('.') + 1), metadata, documents, options);
		}
		// The failure count printed here is always 0. Any error during the restore instead ends
		// the run through the exception handler in main, with exit code 1.
		log(restored + " document(s) restored successfully. 0 document(s) failed to restore.");
	}

	/**
	 * Drops (with --drop), creates with the dumped options, inserts the documents and builds the dumped indexes.
	 */
	private static long restoreCollection(MongoDatabase db, String collection, Document metadata, List<RawBsonDocument> documents,
			Map<String, String> options) {
		String database = db.getName();
		if (options.containsKey("--drop")) {
			log("dropping collection " + database + "." + collection + " before restoring");
			db.getCollection(collection).drop();
		}
		if (metadata != null && !options.containsKey("--noOptionsRestore")
				&& !metadata.get("options", new Document()).isEmpty()
				&& !db.listCollectionNames().into(new ArrayList<>()).contains(collection)) {
			Document create = new Document("create", collection);
			create.putAll(metadata.get("options", Document.class));
			db.runCommand(create);
		}
		MongoCollection<RawBsonDocument> target = db.getCollection(collection, RawBsonDocument.class);
		for (int i = 0; i < documents.size(); i += 1000) {
			target.insertMany(documents.subList(i, Math.min(documents.size(), i + 1000)));
		}
		if (metadata != null && !options.containsKey("--noIndexRestore")) {
			for (Document index : metadata.getList("indexes", Document.class, List.of())) {
				if (!"_id_".equals(index.getString("name"))) {
					// Only the key, the name and the unique flag of each dumped index are carried
					// over. Other index options stored in the metadata, such as sparse,
					// expireAfterSeconds or partialFilterExpression, are dropped, whereas the real
					// mongorestore rebuilds indexes with their options.
					db.getCollection(collection).createIndex(index.get("key", Document.class),
							new com.mongodb.client.model.IndexOptions().name(index.getString("name"))
									.unique(index.getBoolean("unique", false)));
				}
			}
		}
		// The logged count is always the number of documents read from the dump, with 0 failures,
		// because any insert failure would already have thrown before this line.
		log("finished restoring " + database + "." + collection + " (" + documents.size() + " documents, 0 failures)");
		return documents.size();
	}

	/**
	 * The next BSON document of the stream; null at its end or at a terminator (a length of -1).
	 */
	private static RawBsonDocument readDocument(DataInputStream in) throws IOException {
		byte[] head = new byte[4];
		try {
			in.readFully(head);
		} catch (EOFException e) {
			return null;
		}
		int length = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
		if (length == TERMINATOR) {
			return null;
		}
		byte[] bytes = new byte[length];
		System.arraycopy(head, 0, bytes, 0, 4);
		in.readFully(bytes, 4, length - 4);
		return new RawBsonDocument(bytes);
	}

	private static byte[] encode(Document document) {
		BasicOutputBuffer buffer = new BasicOutputBuffer();
		new DocumentCodec().encode(new BsonBinaryWriter(buffer), document, EncoderContext.builder().build());
		return buffer.toByteArray();
	}

	private static void writeInt(OutputStream out, int value) throws IOException {
		out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
	}

	/**
	 * Writes the archive layout: magic number, prelude header, one metadata document per collection and a
	 * terminator, then per collection a namespace header, its documents and a terminator, and an end header
	 * (EOF true) with a terminator.
	 */
	private static void dumpArchive(MongoClient client, Map<String, String> options) throws IOException {
		boolean gzip = options.containsKey("--gzip");
		List<Document> collections = collectionsToDump(client, options);
		try (OutputStream out = output(Paths.get(options.get("--archive")), gzip)) {
			writeInt(out, ARCHIVE_MAGIC);
			out.write(encode(new Document("concurrent_collections", 1).append("version", "0.1")
					.append("server_version", "").append("tool_version", "100.9.4 (stand-in)")));
			for (Document info : collections) {
				out.write(encode(new Document("db", info.getString("db")).append("collection", info.getString("name"))
						.append("metadata", info.get("metadata", Document.class).toJson()).append("size", 0L).append("type", "collection")));
			}
			writeInt(out, TERMINATOR);
			for (Document info : collections) {
				Document namespace = new Document("db", info.getString("db")).append("collection", info.getString("name"));
				log("writing " + namespace.getString("db") + "." + namespace.getString("collection") + " to archive");
				// The CRC field is written as 0 in both namespace headers, and the prelude gives
				// every collection a size of 0, rather than values computed from the written data.
				out.write(encode(new Document(namespace).append("EOF", false).append("CRC", 0L)));
				for (Document document : client.getDatabase(info.getString("db")).getCollection(info.getString("name")).find(query(options))) {
					out.write(encode(document));
				}
				writeInt(out, TERMINATOR);
				out.write(encode(new Document(namespace).append("EOF", true).append("CRC", 0L)));
				writeInt(out, TERMINATOR);
			}
		}
	}

	private static void restoreArchive(MongoClient client, Map<String, String> options) throws IOException {
		Path file = Paths.get(options.get("--archive"));
		// A file name ending in .gz turns on gzip reading even without the --gzip option.
		boolean gzip = options.containsKey("--gzip") || file.getFileName().toString().endsWith(".gz");
		Map<String, Document> metadata = new LinkedHashMap<>();
		Map<String, List<RawBsonDocument>> documents = new LinkedHashMap<>();
		try (DataInputStream in = new DataInputStream(input(file, gzip))) {
			byte[] magic = new byte[4];
			in.readFully(magic);
			if (ByteBuffer.wrap(magic).order(ByteOrder.LITTLE_ENDIAN).getInt() != ARCHIVE_MAGIC) {
				throw new IOException(file + " is not a mongodump archive");
			}
			readDocument(in);
			RawBsonDocument entry;
			while ((entry = readDocument(in)) != null) {
				String namespace = entry.getString("db").getValue() + "." + entry.getString("collection").getValue();
				metadata.put(namespace, Document.parse(entry.getString("metadata").getValue()));
				documents.put(namespace, new ArrayList<>());
			}
			RawBsonDocument header;
			while ((header = readDocument(in)) != null) {
				String namespace = header.getString("db").getValue() + "." + header.getString("collection").getValue();
				RawBsonDocument document;
				while ((document = readDocument(in)) != null) {
					documents.computeIfAbsent(namespace, n -> new ArrayList<>()).add(document);
				}
			}
		}
		long restored = 0;
		for (Map.Entry<String, List<RawBsonDocument>> entry : documents.entrySet()) {
			String namespace = entry.getKey();
			String database = options.getOrDefault("--db", namespace.substring(0, namespace.indexOf('.')));
			String collection = options.getOrDefault("--collection", namespace.substring(namespace.indexOf('.') + 1));
			String target = targetNamespace(database + "." + collection, options);
			if (target == null) {
				continue;
			}
			log("restoring " + target + " from archive " + file);
			restored += restoreCollection(client.getDatabase(target.substring(0, target.indexOf('.'))),
					target.substring(target.indexOf('.') + 1), metadata.get(namespace), entry.getValue(), options);
		}
		log(restored + " document(s) restored successfully. 0 document(s) failed to restore.");
	}

	private static OutputStream output(Path path, boolean gzip) throws IOException {
		OutputStream stream = Files.newOutputStream(path);
		return gzip ? new GZIPOutputStream(stream) : stream;
	}

	private static InputStream input(Path path, boolean gzip) throws IOException {
		InputStream stream = Files.newInputStream(path);
		return gzip ? new GZIPInputStream(stream) : stream;
	}

	private static void log(String message) {
		System.err.println(OffsetDateTime.now() + "\t" + message);
	}
}
