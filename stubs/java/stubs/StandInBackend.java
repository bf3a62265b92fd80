package stubs;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.backend.Missing;
import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.backend.ValueComparator;
import de.bwaldvogel.mongo.backend.aggregation.Aggregation;
import de.bwaldvogel.mongo.backend.aggregation.Expression;
import de.bwaldvogel.mongo.backend.aggregation.accumulator.Accumulator;
import de.bwaldvogel.mongo.backend.aggregation.stage.AggregationStage;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.bson.ObjectId;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.wire.BsonConstants;
import de.bwaldvogel.mongo.wire.MessageFlag;
import de.bwaldvogel.mongo.wire.MongoWireMessageEncoder;
import de.bwaldvogel.mongo.wire.MongoWireProtocolHandler;
import de.bwaldvogel.mongo.wire.OpCode;
import de.bwaldvogel.mongo.wire.bson.BsonDecoder;
import de.bwaldvogel.mongo.wire.bson.BsonEncoder;
import de.bwaldvogel.mongo.wire.message.ClientRequest;
import de.bwaldvogel.mongo.wire.message.MessageHeader;
import de.bwaldvogel.mongo.wire.message.MongoMessage;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

/**
 * Stand-in server backend: the in-memory backend of mongo-java-server plus the administration commands it
 * lacks, with state kept in memory: database profiling ({@code profile}, recorded into {@code system.profile}, a find,
 * count or aggregate with the plan {@code explain} gives, its query shape's hash and the keys and documents it examined
 * and returned; no user, as the stand-in signs nobody in),
 * users ({@code createUser, updateUser, dropUser, usersInfo, grantRolesToUser, revokeRolesFromUser}) and roles
 * ({@code createRole, updateRole, dropRole, rolesInfo}), hidden indexes ({@code collMod} with {@code index.hidden},
 * shown by {@code listIndexes}) and the options of {@code create} (capped, validator, collation, time series, clustered
 * index, storage engine), which the collection keeps only as options shown by {@code listCollections}; {@code hello}
 * answers as {@code isMaster} does; {@code explain} plans a find, count or aggregate on an index or a collection scan;
 * {@code $group} groups the values field paths (and {@code $ifNull} of them) name as they are; binary values keep their subtype (see
 * {@link #keepSubtypes}).
 */
public class StandInBackend extends MemoryBackend {

	private static final Set<String> PROFILED = Set.of("find", "insert", "update", "delete", "aggregate", "count",
			"distinct", "findandmodify", "getmore");
	private static final Set<String> PLANNED = Set.of("find", "count", "aggregate");

	private final Map<String, Document> profiles = new LinkedHashMap<>();
	private final Map<String, Map<String, Document>> users = new LinkedHashMap<>();
	private final Map<String, Map<String, Document>> roles = new LinkedHashMap<>();
	private final Map<String, Set<String>> hiddenIndexes = new LinkedHashMap<>();
	private final Map<String, Document> collectionOptions = new LinkedHashMap<>();

	private static final Set<String> CREATE_OPTIONS = Set.of("capped", "size", "max", "validator", "validationLevel",
			"validationAction", "collation", "timeseries", "expireAfterSeconds", "clusteredIndex", "storageEngine");

	@Override
	public Document handleCommand(Channel channel, String database, String command, Document query) {
		keepSubtypes(channel);
		switch (command.toLowerCase()) {
		case "profile":
			return profile(database, query);
		case "hello":
			// MongoDB's hello answers isWritablePrimary where isMaster answers ismaster; here
			// hello gets the isMaster answer as it is.
			return super.handleCommand(channel, database, "isMaster", query);
		case "createuser":
			return put(users, database, "user", (String) query.get(command), query, true);
		case "updateuser":
			return put(users, database, "user", (String) query.get(command), query, false);
		case "dropuser":
			return drop(users, database, (String) query.get(command), "User");
		case "usersinfo":
			return info(users, database, "users", query.get(command));
		case "grantrolestouser":
			return changeRoles(database, (String) query.get(command), (List<?>) query.get("roles"), true);
		case "revokerolesfromuser":
			return changeRoles(database, (String) query.get(command), (List<?>) query.get("roles"), false);
		case "createrole":
			return put(roles, database, "role", (String) query.get(command), query, true);
		case "updaterole":
			return put(roles, database, "role", (String) query.get(command), query, false);
		case "droprole":
			return drop(roles, database, (String) query.get(command), "Role");
		case "rolesinfo":
			return info(roles, database, "roles", query.get(command));
		case "create":
			return create(channel, database, command, query);
		case "drop":
			synchronized (this) {
				collectionOptions.remove(database + "." + query.get(command));
			}
			break;
		case "explain":
			return explain(channel, database, (Document) query.get(command));
		case "collmod":
			if (query.get("index") instanceof Document) {
				return hideIndex(database + "." + query.get(command), (Document) query.get("index"));
			}
			break;
		default:
			break;
		}
		long start = System.nanoTime();
		boolean grouped = command.equalsIgnoreCase("aggregate") && query.get(command) instanceof String
				&& ((List<?>) query.get("pipeline")).stream().anyMatch(stage -> ((Document) stage).containsKey("$group"));
		Document result = grouped ? groupedAggregate(database, query) : super.handleCommand(channel, database, command, query);
		if (command.equalsIgnoreCase("listIndexes")) {
			markHidden(database + "." + query.get(command), result);
		}
		if (command.equalsIgnoreCase("listCollections")) {
			addOptions(database, result);
		}
		if (PROFILED.contains(command.toLowerCase())) {
			record(channel, database, command, query, result, (System.nanoTime() - start) / 1_000_000);
		}
		return result;
	}

	/**
	 * The wire codec of mongo-java-server reads a binary value of subtype 0x80 as one of subtype 0 and refuses the
	 * subtypes other than 0, 0x80 and the UUIDs' 3 and 4, dropping the connection. On a connection's first command (its
	 * handshake) the stand-in puts its own OP_MSG codec in that codec's place: it keeps a binary value (other than a
	 * UUID) as BinData of its subtype byte followed by its bytes, so values of other subtypes differ, and writes it
	 * back as such.
	 */
	private void keepSubtypes(Channel channel) {
		if (channel.pipeline().get(SubtypeDecoder.class) == null) {
			channel.pipeline().replace(MongoWireProtocolHandler.class, "subtypeDecoder", new SubtypeDecoder());
			channel.pipeline().replace(MongoWireMessageEncoder.class, "subtypeEncoder", new SubtypeEncoder());
		}
	}

	/**
	 * Reads an OP_MSG request as mongo-java-server does, but binary values of any subtype as BinData of their subtype
	 * and bytes; other requests as it does.
	 */
	private static final class SubtypeDecoder extends MongoWireProtocolHandler {

		@Override
		protected ClientRequest decode(ChannelHandlerContext ctx, ByteBuf buf) throws Exception {
			int length = buf.readableBytes() < 16 ? 0 : buf.getIntLE(buf.readerIndex());
			if (length == 0 || buf.getIntLE(buf.readerIndex() + 12) != OpCode.OP_MSG.getId()) {
				return super.decode(ctx, buf);
			}
			if (buf.readableBytes() < length) {
				return null;
			}
			ByteBuf in = buf.readSlice(length);
			MessageHeader header = new MessageHeader(in.readIntLE(), in.readIntLE(), in.readIntLE());
			in.skipBytes(4);
			int end = length - (MessageFlag.CHECKSUM_PRESENT.isSet(in.readIntLE()) ? 4 : 0);
			Document body = new Document();
			Document sequences = new Document();
			while (in.readerIndex() < end) {
				if (in.readByte() == MongoMessage.SECTION_KIND_BODY) {
					body = decodeDocument(in);
				} else {
					int sectionEnd = in.readerIndex() + in.readIntLE();
					String name = BsonDecoder.decodeCString(in);
					List<Document> documents = new ArrayList<>();
					while (in.readerIndex() < sectionEnd) {
						documents.add(decodeDocument(in));
					}
					sequences.put(name, documents);
				}
			}
			body.putAll(sequences);
			return new MongoMessage(ctx.channel(), header, body);
		}

		private Document decodeDocument(ByteBuf in) {
			int end = in.readerIndex() + in.readIntLE() - 1;
			Document document = new Document();
			while (in.readerIndex() < end) {
				byte type = in.readByte();
				document.put(BsonDecoder.decodeCString(in), decodeValue(type, in));
			}
			in.skipBytes(1);
			return document;
		}

		private Object decodeValue(byte type, ByteBuf in) {
			if (type == BsonConstants.TYPE_EMBEDDED_DOCUMENT || type == BsonConstants.TYPE_ARRAY) {
				Document document = decodeDocument(in);
				return type == BsonConstants.TYPE_ARRAY ? new ArrayList<>(document.values()) : document;
			}
			if (type == BsonConstants.TYPE_DATA) {
				int length = in.getIntLE(in.readerIndex());
				byte subtype = in.getByte(in.readerIndex() + 4);
				if (length != 16 || subtype != BsonConstants.BINARY_SUBTYPE_OLD_UUID && subtype != BsonConstants.BINARY_SUBTYPE_UUID) {
					return new BinData(ByteBufUtil.getBytes(in.skipBytes(4).readSlice(length + 1)));
				}
			}
			return BsonDecoder.decodeValue(type, in);
		}
	}

	/**
	 * Writes an OP_MSG answer as mongo-java-server does, but BinData as the binary value of the subtype and bytes it
	 * holds.
	 */
	private static final class SubtypeEncoder extends MongoWireMessageEncoder {

		@Override
		protected void encode(ChannelHandlerContext ctx, MongoMessage message, ByteBuf buf) {
			buf.writeIntLE(0).writeIntLE(message.getHeader().getRequestID()).writeIntLE(message.getHeader().getResponseTo())
					.writeIntLE(OpCode.OP_MSG.getId()).writeIntLE(message.getFlags()).writeByte(MongoMessage.SECTION_KIND_BODY);
			encodeDocument(message.getDocument(), buf);
			buf.setIntLE(0, buf.writerIndex());
		}

		@SuppressWarnings("unchecked")
		private void encodeDocument(Map<String, ?> document, ByteBuf out) {
			int start = out.writerIndex();
			out.writeIntLE(0);
			for (Map.Entry<String, ?> entry : document.entrySet()) {
				Object value = entry.getValue();
				byte type = BsonEncoder.determineType(value);
				out.writeByte(type).writeBytes(entry.getKey().getBytes(StandardCharsets.UTF_8)).writeByte(0);
				if (type == BsonConstants.TYPE_ARRAY) {
					Map<String, Object> elements = new LinkedHashMap<>();
					for (Object element : (Collection<?>) value) {
						elements.put(String.valueOf(elements.size()), element);
					}
					encodeDocument(elements, out);
				} else if (type == BsonConstants.TYPE_EMBEDDED_DOCUMENT) {
					encodeDocument((Map<String, ?>) value, out);
				} else if (value instanceof BinData) {
					out.writeIntLE(((BinData) value).getData().length - 1).writeBytes(((BinData) value).getData());
				} else {
					BsonEncoder.encodeValue(type, value, out);
				}
			}
			out.writeByte(0);
			out.setIntLE(start, out.writerIndex() - start);
		}
	}

	private synchronized Document profile(String database, Document query) {
		Document state = profiles.computeIfAbsent(database, d -> new Document("was", 0).append("slowms", 100));
		Document answer = new Document("was", state.get("was")).append("slowms", state.get("slowms"))
				.append("sampleRate", 1.0);
		if (state.containsKey("filter")) {
			answer.append("filter", state.get("filter"));
		}
		int level = ((Number) query.get("profile")).intValue();
		if (level < -1 || level > 2) {
			throw new MongoServerError(2, "BadValue", "Invalid profiling level: " + level);
		}
		if (level >= 0) {
			state.put("was", level);
			if (query.containsKey("slowms")) {
				state.put("slowms", ((Number) query.get("slowms")).intValue());
			}
			if (query.containsKey("filter")) {
				state.put("filter", query.get("filter"));
			}
		}
		return answer.append("ok", 1.0);
	}

	private void record(Channel channel, String database, String command, Document query, Document result, long millis) {
		Document state;
		synchronized (this) {
			state = profiles.get(database);
		}
		int level = state == null ? 0 : ((Number) state.get("was")).intValue();
		if (level == 0 || "system.profile".equals(query.get(command))) {
			return;
		}
		Document entry = new Document("op", "find".equalsIgnoreCase(command) ? "query" : command.toLowerCase())
				.append("ns", database + "." + query.get(command))
				.append("command", query)
				.append("millis", millis)
				.append("ts", Instant.now())
				.append("client", "127.0.0.1")
				.append("user", "");
		if (PLANNED.contains(command.toLowerCase())) {
			plan(channel, database, command, query, result, entry);
		}
		Object filter = state.get("filter");
		boolean slow = filter instanceof Document ? new DefaultQueryMatcher().matches(entry, (Document) filter)
				: millis >= ((Number) state.get("slowms")).intValue();
		if (level == 2 || slow) {
			MongoDatabase db = resolveDatabase(database);
			synchronized (this) {
				MongoCollection<?> profile = db.resolveCollection("system.profile", false);
				if (profile == null) {
					profile = db.createCollectionOrThrowIfExists("system.profile");
				}
				entry.put("_id", new ObjectId());
				profile.addDocument(entry);
			}
		}
	}

	/**
	 * What the profiler records of a find, count or aggregate on a collection: the plan {@link #explain} chooses and
	 * its summary, the hash of the query's shape (its filter, sort, projection or pipeline without the values), the
	 * index keys and documents that plan's scan examines in the collection, and the documents returned.
	 */
	private void plan(Channel channel, String database, String command, Document query, Document result, Document entry) {
		MongoCollection<?> collection = resolveDatabase(database).resolveCollection(String.valueOf(query.get(command)), false);
		if (collection == null) {
			return;
		}
		Document plan = (Document) ((Document) explain(channel, database, query).get("queryPlanner")).get("winningPlan");
		Document index = (Document) plan.get("inputStage");
		int keys = 0;
		int docs = collection.count();
		if (index != null) {
			String field = ((Document) index.get("keyPattern")).keySet().iterator().next();
			Document filter = (Document) plan.get("filter");
			List<Object> parts = new ArrayList<>();
			if (filter.containsKey(field)) {
				parts.add(new Document(field, filter.get(field)));
			}
			if (filter.get("$and") instanceof List) {
				((List<?>) filter.get("$and")).stream().filter(part -> ((Document) part).containsKey(field)).forEach(parts::add);
			}
			keys = docs = collection.count(new Document("$and", parts), 0, 0);
		}
		Document shape = new Document();
		for (String key : List.of("filter", "query", "sort", "projection", "pipeline")) {
			if (query.containsKey(key)) {
				shape.put(key, shape(query.get(key)));
			}
		}
		Object cursor = result.get("cursor");
		// queryHash is the Java hash of the shape's text, not the hash MongoDB computes, so hashes
		// taken from a MongoDB server do not carry over.
		entry.append("queryHash", String.format("%08X", shape.toString().hashCode()))
				.append("planSummary", index == null ? "COLLSCAN" : "IXSCAN " + index.get("keyPattern"))
				.append("execStats", plan)
				.append("keysExamined", keys)
				.append("docsExamined", docs)
				.append("nreturned", cursor instanceof Document ? ((List<?>) ((Document) cursor).get("firstBatch")).size() : 0);
	}

	/**
	 * The value with its documents and lists kept and anything else turned into "?".
	 */
	private static Object shape(Object value) {
		if (value instanceof Document) {
			Document shape = new Document();
			((Document) value).forEach((key, part) -> shape.put(key, shape(part)));
			return shape;
		}
		return value instanceof List ? ((List<?>) value).stream().map(StandInBackend::shape).collect(Collectors.toList()) : "?";
	}

	/**
	 * An aggregate whose pipeline has a $group stage: the other stages run as the backend runs them, each $group as
	 * {@link #group(Document)} runs it.
	 */
	private Document groupedAggregate(String database, Document query) {
		MongoDatabase db = resolveDatabase(database);
		MongoCollection<?> collection = db.resolveCollection((String) query.get("aggregate"), false);
		Stream<Document> documents = collection == null ? Stream.empty() : collection.queryAllAsStream();
		for (Object stage : (List<?>) query.get("pipeline")) {
			Document spec = (Document) stage;
			for (AggregationStage step : spec.containsKey("$group") ? List.of(group((Document) spec.get("$group")))
					: Aggregation.fromPipeline(List.of(spec), this::resolveDatabase, db, collection, oplog).getStages()) {
				documents = step.apply(documents);
			}
		}
		// Every result goes in firstBatch with cursor id 0, whatever cursor.batchSize asks, where
		// MongoDB sends at most the batch size (101 by default) and a cursor for the rest.
		return new Document("cursor", new Document("id", 0L).append("ns", database + "." + query.get("aggregate"))
				.append("firstBatch", documents.collect(Collectors.toList()))).append("ok", 1.0);
	}

	/**
	 * A $group stage that groups the values its _id and accumulators name as the values they are. (The backend's own
	 * evaluates a document that a field path gives once more as an expression, so grouping by a recorded query
	 * filter that holds $ne or $regex fails there.)
	 */
	private static AggregationStage group(Document spec) {
		Map<String, Supplier<Accumulator>> accumulators = Accumulator.parse(spec);
		return new AggregationStage() {
			@Override
			public String name() {
				return "$group";
			}

			@Override
			public Stream<Document> apply(Stream<Document> stream) {
				Map<Object, List<Accumulator>> groups = new TreeMap<>(StandInBackend::compareKeys);
				stream.forEach(document -> {
					Object key = value(spec.get("_id"), document);
					groups.computeIfAbsent(key instanceof Missing ? null : key,
							k -> accumulators.values().stream().map(Supplier::get).collect(Collectors.toList()))
							.forEach(accumulator -> accumulator.aggregate(value(accumulator.getExpression(), document)));
				});
				return groups.entrySet().stream().map(group -> {
					Document row = new Document("_id", group.getKey());
					group.getValue().forEach(accumulator -> row.put(accumulator.getField(), accumulator.getResult()));
					return row;
				});
			}
		};
	}

	/**
	 * Orders group keys so that only equal ones meet: arrays and documents element by element, their lengths last.
	 * (The backend's ValueComparator takes an array as equal to one it begins.)
	 */
	private static int compareKeys(Object a, Object b) {
		if (a instanceof Document && b instanceof Document) {
			int order = compareKeys(new ArrayList<>(((Document) a).keySet()), new ArrayList<>(((Document) b).keySet()));
			return order != 0 ? order : compareKeys(new ArrayList<>(((Document) a).values()), new ArrayList<>(((Document) b).values()));
		}
		if (a instanceof List && b instanceof List) {
			List<?> left = (List<?>) a, right = (List<?>) b;
			for (int i = 0; i < Math.min(left.size(), right.size()); i++) {
				int order = compareKeys(left.get(i), right.get(i));
				if (order != 0) {
					return order;
				}
			}
			return Integer.compare(left.size(), right.size());
		}
		return ValueComparator.ascWithoutListHandling().compare(a, b);
	}

	/**
	 * A field path's value as it is; a document of expressions with each of them so; $ifNull as the first of its
	 * values so that is neither null nor missing (else its last); any other expression as the backend evaluates it.
	 */
	private static Object value(Object expression, Document document) {
		if (expression instanceof String && ((String) expression).startsWith("$") && !((String) expression).startsWith("$$")) {
			return Utils.getSubdocumentValueCollectionAware(document, ((String) expression).substring(1));
		}
		if (expression instanceof Document && ((Document) expression).get("$ifNull") instanceof List) {
			Object value = null;
			for (Object part : (List<?>) ((Document) expression).get("$ifNull")) {
				value = value(part, document);
				if (value != null && !(value instanceof Missing)) {
					break;
				}
			}
			return value;
		}
		if (expression instanceof Document && ((Document) expression).keySet().stream().noneMatch(key -> key.startsWith("$"))) {
			Document values = new Document();
			((Document) expression).forEach((key, part) -> {
				Object value = value(part, document);
				if (!(value instanceof Missing)) {
					values.put(key, value);
				}
			});
			return values;
		}
		return Expression.evaluateDocument(expression, document);
	}

	private synchronized Document put(Map<String, Map<String, Document>> store, String database, String kind,
			String name, Document query, boolean create) {
		Map<String, Document> entries = store.computeIfAbsent(database, d -> new LinkedHashMap<>());
		Document existing = entries.get(name);
		if (create && existing != null) {
			throw new MongoServerError(51003, "Location51003", kind + " \"" + name + "@" + database + "\" already exists");
		}
		if (!create && existing == null) {
			// A missing role gets this UserNotFound (11) too, where MongoDB answers RoleNotFound
			// (31).
			throw new MongoServerError(11, "UserNotFound", "Could not find " + kind + " \"" + name + "@" + database + "\"");
		}
		Document entry = existing != null ? existing
				: new Document("_id", database + "." + name).append(kind, name).append("db", database)
						.append("roles", new ArrayList<>());
		// Only roles, privileges and customData are kept; pwd, mechanisms and
		// authenticationRestrictions are dropped.
		for (String key : query.keySet()) {
			if (key.equals("roles")) {
				List<Object> normal = new ArrayList<>();
				for (Object role : (List<?>) query.get(key)) {
					normal.add(role instanceof String ? new Document("role", role).append("db", database) : role);
				}
				entry.put(key, normal);
			} else if (key.equals("privileges") || key.equals("customData")) {
				entry.put(key, query.get(key));
			}
		}
		if (kind.equals("role")) {
			entry.putIfAbsent("privileges", new ArrayList<>());
			entry.put("isBuiltin", false);
		}
		entries.put(name, entry);
		return new Document("ok", 1.0);
	}

	private synchronized Document hideIndex(String namespace, Document index) {
		Set<String> hidden = hiddenIndexes.computeIfAbsent(namespace, n -> new java.util.HashSet<>());
		// Only an index given by name is matched: one given by keyPattern, which MongoDB also
		// accepts, gets a null name here, and an unknown name is recorded rather than refused with
		// IndexNotFound.
		String name = (String) index.get("name");
		boolean wasHidden = hidden.contains(name);
		boolean hide = Boolean.TRUE.equals(index.get("hidden"));
		if (hide) {
			hidden.add(name);
		} else {
			hidden.remove(name);
		}
		return new Document("hidden_old", wasHidden).append("hidden_new", hide).append("ok", 1.0);
	}

	private Document create(Channel channel, String database, String command, Document query) {
		Document plain = new Document();
		Document options = new Document();
		query.forEach((key, value) -> (CREATE_OPTIONS.contains(key) ? options : plain).put(key, value));
		Document result = super.handleCommand(channel, database, command, plain);
		synchronized (this) {
			collectionOptions.put(database + "." + query.get(command), options);
		}
		return result;
	}

	private synchronized void addOptions(String database, Document result) {
		Object cursor = result.get("cursor");
		if (!(cursor instanceof Document)) {
			return;
		}
		for (Object collection : (List<?>) ((Document) cursor).get("firstBatch")) {
			Document entry = (Document) collection;
			Document options = collectionOptions.get(database + "." + entry.get("name"));
			if (options != null && entry.get("options") instanceof Document) {
				((Document) entry.get("options")).putAll(options);
			} else if (options != null) {
				entry.put("options", options);
			}
		}
	}

	/**
	 * The query planner's answer for an explained find, count or aggregate: an index scan on the first visible index
	 * whose first key the filter (or the pipeline's leading $match, or a part of its $and) names, else a collection
	 * scan.
	 */
	private Document explain(Channel channel, String database, Document explained) {
		// The verbosity is ignored and only queryPlanner is answered; MongoDB's explain command
		// defaults to allPlansExecution and then also gives executionStats.
		String command = explained.keySet().iterator().next();
		String collection = (String) explained.get(command);
		Object filter = explained.get(command.equalsIgnoreCase("count") ? "query" : "filter");
		if (explained.get("pipeline") instanceof List && !((List<?>) explained.get("pipeline")).isEmpty()
				&& ((Document) ((List<?>) explained.get("pipeline")).get(0)).get("$match") instanceof Document) {
			filter = ((Document) ((List<?>) explained.get("pipeline")).get(0)).get("$match");
		}
		Document query = filter instanceof Document ? (Document) filter : new Document();
		Set<String> fields = new java.util.HashSet<>(query.keySet());
		if (query.get("$and") instanceof List) {
			((List<?>) query.get("$and")).forEach(part -> fields.addAll(((Document) part).keySet()));
		}
		Document scan = new Document("stage", "COLLSCAN").append("filter", query).append("direction", "forward");
		Document indexes = super.handleCommand(channel, database, "listIndexes", new Document("listIndexes", collection));
		markHidden(database + "." + collection, indexes);
		for (Object index : (List<?>) ((Document) indexes.get("cursor")).get("firstBatch")) {
			Document key = (Document) ((Document) index).get("key");
			if (!Boolean.TRUE.equals(((Document) index).get("hidden")) && fields.contains(key.keySet().iterator().next())) {
				scan = new Document("stage", "FETCH").append("filter", query).append("inputStage", new Document("stage", "IXSCAN")
						.append("keyPattern", key).append("indexName", ((Document) index).get("name")));
				break;
			}
		}
		Document planner = new Document("plannerVersion", 1).append("namespace", database + "." + collection)
				.append("parsedQuery", query).append("winningPlan", scan).append("rejectedPlans", new ArrayList<>());
		return new Document("queryPlanner", planner).append("ok", 1.0);
	}

	private synchronized void markHidden(String namespace, Document result) {
		Set<String> hidden = hiddenIndexes.get(namespace);
		Object cursor = result.get("cursor");
		if (hidden == null || !(cursor instanceof Document)) {
			return;
		}
		for (Object index : (List<?>) ((Document) cursor).get("firstBatch")) {
			if (hidden.contains(((Document) index).get("name"))) {
				((Document) index).put("hidden", true);
			} else {
				((Document) index).remove("hidden");
			}
		}
	}

	private synchronized Document drop(Map<String, Map<String, Document>> store, String database, String name, String kind) {
		Map<String, Document> entries = store.getOrDefault(database, Map.of());
		if (!entries.containsKey(name)) {
			throw new MongoServerError(kind.equals("User") ? 11 : 31, kind + "NotFound",
					kind + " \"" + name + "@" + database + "\" not found");
		}
		entries.remove(name);
		return new Document("ok", 1.0);
	}

	private synchronized Document changeRoles(String database, String user, List<?> change, boolean grant) {
		Document entry = users.getOrDefault(database, Map.of()).get(user);
		if (entry == null) {
			throw new MongoServerError(11, "UserNotFound", "Could not find user \"" + user + "@" + database + "\"");
		}
		List<Object> current = new ArrayList<>((List<?>) entry.get("roles"));
		// Roles are not checked to exist, where MongoDB refuses to grant a role it cannot find.
		for (Object role : change) {
			Object normal = role instanceof String ? new Document("role", role).append("db", database) : role;
			current.remove(normal);
			if (grant) {
				current.add(normal);
			}
		}
		entry.put("roles", current);
		return new Document("ok", 1.0);
	}

	/**
	 * {@code 1} lists every entry of the database; a name or a list of names picks some.
	 */
	private synchronized Document info(Map<String, Map<String, Document>> store, String database, String field,
			Object which) {
		Map<String, Document> entries = store.getOrDefault(database, Map.of());
		List<Document> result = new ArrayList<>();
		if (which instanceof Number) {
			result.addAll(entries.values());
		} else {
			List<?> names = which instanceof List ? (List<?>) which : List.of(which);
			for (Object name : names) {
				Object key = name instanceof Document ? ((Document) name).get(field.equals("users") ? "user" : "role") : name;
				if (entries.containsKey(key)) {
					result.add(entries.get(key));
				}
			}
		}
		return new Document(field, result).append("ok", 1.0);
	}
}
