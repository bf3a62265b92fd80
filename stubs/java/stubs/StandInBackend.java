package stubs;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.bson.ObjectId;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * Stand-in server backend: the in-memory backend of mongo-java-server plus the administration commands it
 * lacks, with state kept in memory: database profiling ({@code profile}, recorded into {@code system.profile}),
 * users ({@code createUser, updateUser, dropUser, usersInfo, grantRolesToUser, revokeRolesFromUser}) and roles
 * ({@code createRole, updateRole, dropRole, rolesInfo}), hidden indexes ({@code collMod} with {@code index.hidden},
 * shown by {@code listIndexes}) and the options of {@code create} (capped, validator, collation, time series, clustered
 * index, storage engine), which the collection keeps only as options shown by {@code listCollections}; {@code hello}
 * answers as {@code isMaster} does; {@code explain} plans a find, count or aggregate on an index or a collection scan.
 */
public class StandInBackend extends MemoryBackend {

	private static final Set<String> PROFILED = Set.of("find", "insert", "update", "delete", "aggregate", "count",
			"distinct", "findandmodify", "getmore");

	private final Map<String, Document> profiles = new LinkedHashMap<>();
	private final Map<String, Map<String, Document>> users = new LinkedHashMap<>();
	private final Map<String, Map<String, Document>> roles = new LinkedHashMap<>();
	private final Map<String, Set<String>> hiddenIndexes = new LinkedHashMap<>();
	private final Map<String, Document> collectionOptions = new LinkedHashMap<>();

	private static final Set<String> CREATE_OPTIONS = Set.of("capped", "size", "max", "validator", "validationLevel",
			"validationAction", "collation", "timeseries", "expireAfterSeconds", "clusteredIndex", "storageEngine");

	@Override
	public Document handleCommand(Channel channel, String database, String command, Document query) {
		switch (command.toLowerCase()) {
		case "profile":
			return profile(database, query);
		case "hello":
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
		Document result = super.handleCommand(channel, database, command, query);
		if (command.equalsIgnoreCase("listIndexes")) {
			markHidden(database + "." + query.get(command), result);
		}
		if (command.equalsIgnoreCase("listCollections")) {
			addOptions(database, result);
		}
		if (PROFILED.contains(command.toLowerCase())) {
			record(database, command, query, (System.nanoTime() - start) / 1_000_000);
		}
		return result;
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

	private void record(String database, String command, Document query, long millis) {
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

	private synchronized Document put(Map<String, Map<String, Document>> store, String database, String kind,
			String name, Document query, boolean create) {
		Map<String, Document> entries = store.computeIfAbsent(database, d -> new LinkedHashMap<>());
		Document existing = entries.get(name);
		if (create && existing != null) {
			throw new MongoServerError(51003, "Location51003", kind + " \"" + name + "@" + database + "\" already exists");
		}
		if (!create && existing == null) {
			throw new MongoServerError(11, "UserNotFound", "Could not find " + kind + " \"" + name + "@" + database + "\"");
		}
		Document entry = existing != null ? existing
				: new Document("_id", database + "." + name).append(kind, name).append("db", database)
						.append("roles", new ArrayList<>());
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
