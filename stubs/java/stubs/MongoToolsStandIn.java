package stubs;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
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
 * --uri, --host, --port, -u/--username, -p/--password, --authenticationDatabase, -d/--db, -c/--collection,
 * -o/--out, --dir, --gzip, --drop, --noIndexRestore, --noOptionsRestore, --version and --help; every other option is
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
				case "-h" -> "--host";
				default -> arg;
				};
				if (!name.startsWith("--")) {
					positional.add(arg);
				} else if (name.contains("=")) {
					options.put(name.substring(0, name.indexOf('=')), name.substring(name.indexOf('=') + 1));
				} else if (FLAGS.contains(name) || name.equals("--version") || name.equals("--help")) {
					options.put(name, "true");
				} else if (i + 1 < args.length) {
					options.put(name, args[++i]);
				}
			}
			if (options.containsKey("--version")) {
				System.out.println(tool + " version: 100.9.4 (stand-in)");
				return;
			}
			if (options.containsKey("--help")) {
				System.out.println("Usage:\n  " + tool + " <options> " + (dump ? "" : "<directory or file to restore>") + "\n\nOptions:");
				for (String option : dump ? DUMP_OPTIONS : RESTORE_OPTIONS) {
					System.out.println("  " + option);
				}
				return;
			}
			if (options.containsKey("--archive")) {
				throw new IllegalArgumentException("--archive is not supported by this stand-in");
			}
			try (MongoClient client = MongoClients.create(connectionString(options))) {
				if (dump) {
					dump(client, options);
				} else {
					restore(client, options, positional.isEmpty() ? options.getOrDefault("--dir", "dump") : positional.get(0));
				}
			}
		} catch (Exception e) {
			log("Failed: " + e.getMessage());
			System.exit(1);
		}
	}

	private static ConnectionString connectionString(Map<String, String> options) {
		if (options.containsKey("--uri")) {
			return new ConnectionString(options.get("--uri"));
		}
		String host = options.getOrDefault("--host", "localhost");
		if (!host.contains(":") && options.containsKey("--port")) {
			host += ":" + options.get("--port");
		}
		String credentials = "";
		if (options.containsKey("--username")) {
			credentials = encode(options.get("--username")) + ":" + encode(options.getOrDefault("--password", "")) + "@";
		}
		String authSource = options.containsKey("--authenticationDatabase")
				? "?authSource=" + options.get("--authenticationDatabase") : "";
		return new ConnectionString("mongodb://" + credentials + host + "/" + authSource);
	}

	private static String encode(String text) {
		return java.net.URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private static void dump(MongoClient client, Map<String, String> options) throws IOException {
		Path out = Paths.get(options.getOrDefault("--out", "dump"));
		boolean gzip = options.containsKey("--gzip");
		List<String> databases = options.containsKey("--db") ? List.of(options.get("--db"))
				: client.listDatabaseNames().into(new ArrayList<>()).stream().filter(d -> !d.equals("local") && !d.equals("config")).toList();
		for (String name : databases) {
			MongoDatabase database = client.getDatabase(name);
			Path folder = Files.createDirectories(out.resolve(name));
			for (Document info : database.listCollections()) {
				String collection = info.getString("name");
				if ((options.containsKey("--collection") && !options.get("--collection").equals(collection))
						|| collection.startsWith("system.")) {
					continue;
				}
				String suffix = gzip ? ".gz" : "";
				Path bson = folder.resolve(collection + ".bson" + suffix);
				log("writing " + name + "." + collection + " to " + bson);
				long count = 0;
				try (OutputStream stream = output(bson, gzip)) {
					for (Document document : database.getCollection(collection).find()) {
						BasicOutputBuffer buffer = new BasicOutputBuffer();
						new DocumentCodec().encode(new BsonBinaryWriter(buffer), document, EncoderContext.builder().build());
						stream.write(buffer.toByteArray());
						count++;
					}
				}
				Document metadata = new Document("options", info.get("options", new Document()))
						.append("indexes", database.getCollection(collection).listIndexes().into(new ArrayList<>()))
						.append("collectionName", collection).append("type", info.getString("type"));
				try (OutputStream stream = output(folder.resolve(collection + ".metadata.json" + suffix), gzip)) {
					stream.write(metadata.toJson(JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build())
							.getBytes(StandardCharsets.UTF_8));
				}
				log("done dumping " + name + "." + collection + " (" + count + " documents)");
			}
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
			MongoDatabase db = client.getDatabase(database);
			if (options.containsKey("--drop")) {
				log("dropping collection " + database + "." + collection + " before restoring");
				db.getCollection(collection).drop();
			}
			Path metadataFile = file.resolveSibling(fileName.replaceFirst("\\.bson(\\.gz)?$", ".metadata.json" + (gzip ? ".gz" : "")));
			Document metadata = null;
			if (Files.exists(metadataFile)) {
				try (InputStream in = input(metadataFile, gzip)) {
					metadata = Document.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
			if (metadata != null && !options.containsKey("--noOptionsRestore")
					&& !metadata.get("options", new Document()).isEmpty()
					&& !db.listCollectionNames().into(new ArrayList<>()).contains(collection)) {
				Document create = new Document("create", collection);
				create.putAll(metadata.get("options", Document.class));
				db.runCommand(create);
			}
			log("restoring " + database + "." + collection + " from " + file);
			MongoCollection<RawBsonDocument> target = db.getCollection(collection, RawBsonDocument.class);
			long count = 0;
			List<RawBsonDocument> batch = new ArrayList<>();
			try (DataInputStream in = new DataInputStream(input(file, gzip))) {
				while (true) {
					byte[] head = new byte[4];
					try {
						in.readFully(head);
					} catch (EOFException e) {
						break;
					}
					int length = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
					byte[] bytes = new byte[length];
					System.arraycopy(head, 0, bytes, 0, 4);
					in.readFully(bytes, 4, length - 4);
					batch.add(new RawBsonDocument(bytes));
					if (batch.size() == 1000) {
						target.insertMany(batch);
						count += batch.size();
						batch.clear();
					}
				}
			}
			if (!batch.isEmpty()) {
				target.insertMany(batch);
				count += batch.size();
			}
			if (metadata != null && !options.containsKey("--noIndexRestore")) {
				for (Document index : metadata.getList("indexes", Document.class, List.of())) {
					if (!"_id_".equals(index.getString("name"))) {
						db.getCollection(collection).createIndex(index.get("key", Document.class),
								new com.mongodb.client.model.IndexOptions().name(index.getString("name"))
										.unique(index.getBoolean("unique", false)));
					}
				}
			}
			log("finished restoring " + database + "." + collection + " (" + count + " documents, 0 failures)");
			restored += count;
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
