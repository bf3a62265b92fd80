/*
 * Builds the MongoDB documents the query profiler works with. It reads the profile command's
 * answer into a ProfilerStatus and builds the $match, $group and $sort stages run against
 * system.profile. A grouping key from queryHashGroup or exactQueryGroup goes into groupByStages.
 * The selected row of that result then goes to queryHashStages or exactQueryStages to list the
 * entries behind it, and resultsStage orders those entries. A single entry can be turned back into
 * a runnable aggregation with toQuery, or shaped as an explain answer with explainDocument. All
 * methods are static, and the server version affects field paths only through commandField.
 */
package t3.eldanex.gui.profiler.model;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.pmw.tinylog.Logger;

import com.mongodb.AggregationOptions;

import app.utils.document.Document2;
import t3.eldanex.gui.profiler2.ProfilerStatus;
import t3.eldanex.gui.profiler2.SlowQueryTimeframe;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.version.ServerVersion;
import t3.utils.mongo.DocumentConverter;
import t3.utils.query.model.AggregationUtil;
import t3.utils.query.model.Namespace;
import t3.utils.telemetry.TelemetryLogger;

/**
 * The documents the query profiler sends and reads: the profile command's answer, the filter it sets and the
 * aggregation stages that list and group the entries of system.profile.
 */
public final class ProfilerDocuments {

	/**
	 * From this server version on, commandField reads the profiled operation under command; below
	 * it, under query.
	 */
	private static final ServerVersion COMMAND_FIELD_VERSION = ServerVersion.of(3, 6);

	private ProfilerDocuments() {
	}

	/**
	 * Only logs the connection's display name and server version at debug level; nothing is built
	 * or changed.
	 */
	public static void prepare(ServerConnection connection) {
		Logger.debug("Query profiler on {} (server {})", connection.getDisplayName(), connection.getServerVersion());
	}

	/**
	 * Logs which profiler rights the user has.
	 */
	public static void trackStatus(byte status) {
		// The combined check comes first, so a status with both flags (3) logs full access rather
		// than view or edit only; 1 gives view only and 2 gives edit only.
		if (ProfilerPermission.isFullAccess(status)) {
			TelemetryLogger.INSTANCE.logQueryProfilerWithViewAndEdit();
		} else if (ProfilerPermission.isViewOnly(status)) {
			TelemetryLogger.INSTANCE.logQueryProfilerWithViewOnly();
		} else if (ProfilerPermission.isConfigureOnly(status)) {
			TelemetryLogger.INSTANCE.logQueryProfilerWithEditOnly();
		} else {
			// Reached when neither FIND nor ENABLE_PROFILER is set, e.g. NONE (4) or 0.
			TelemetryLogger.INSTANCE.logQueryProfilerWithNoPermission();
		}
	}

	public static ProfilerStatus parse(Document profile) {
		Object level = profile.get("was");
		// A missing or non-numeric was counts as off; any level above 0 counts as on, so both
		// profiling levels 1 and 2 enable it.
		boolean enabled = level instanceof Number && ((Number) level).intValue() > 0;
		// The whole converted answer travels with the flag.
		return new ProfilerStatus(enabled, DocumentConverter.convert(profile));
	}

	/**
	 * What the profiler collects: find and aggregation queries taking 100 ms or longer.
	 */
	public static Document defaultFilter() {
		// The two conditions are ANDed: an entry needs one of the two op values and a millis of at
		// least 100.
		return new Document("op", new Document("$in", List.of("query", "command")))
				.append("millis", new Document("$gte", 100));
	}

	/**
	 * One bold range covering the whole message; an empty message gives a range of length 0.
	 */
	public static List<StyleRange> getHighlightRanges(String message) {
		StyleRange range = new StyleRange();
		range.start = 0;
		range.length = message.length();
		range.fontStyle = SWT.BOLD;
		return List.of(range);
	}

	public static Document collectionFilter(List<String> collectionNames, String databaseName, String collection) {
		// null here stands for no collection stage: a blank name or one not among the known
		// collection names.
		if (StringUtils.isBlank(collection) || !collectionNames.contains(collection)) {
			return null;
		}
		// ns is stored as database.collection, e.g. database shop and collection orders match ns
		// "shop.orders".
		return new Document("$match", new Document("ns", databaseName + "." + collection));
	}

	public static Document namespaceFilter(String namespace) {
		if (StringUtils.isBlank(namespace)) {
			return null;
		}
		return new Document("$match", new Document("ns", namespace));
	}

	/**
	 * Entries of the timeframe named in the duration combo (8 hours when unknown).
	 */
	public static Document durationFilter(String durationDescription) {
		// The timeframe's description is read as a count and a unit, e.g. "30 minutes" splits into
		// 30 and "minutes"; a non-numeric first word throws NumberFormatException.
		String[] amount = SlowQueryTimeframe.getDurationFilter(durationDescription).getDurationDescription().split(" ");
		long count = Long.parseLong(amount[0]);
		// Units match by prefix, so singular and plural both work; any unit other than minute or
		// hour is read as days.
		Duration duration = amount[1].startsWith("minute") ? Duration.ofMinutes(count)
				: amount[1].startsWith("hour") ? Duration.ofHours(count) : Duration.ofDays(count);
		// The cut-off is fixed when the stage is built: with 8 hours, only entries whose ts is at
		// most eight hours before this call pass.
		return new Document("$match",
				new Document("ts", new Document("$gte", Date.from(Instant.now().minus(duration)))));
	}

	private static String commandField(ServerVersion version) {
		return version.isAtLeast(COMMAND_FIELD_VERSION) ? "command" : "query";
	}

	/**
	 * Entries lacking queryHash all fall into one group per ns and op, since missing values group
	 * together.
	 */
	public static Document queryHashGroup() {
		return new Document("ns", "$ns").append("op", "$op").append("queryHash", "$queryHash");
	}

	/**
	 * groupByStages swaps these fixed command paths for ones that fit the server version.
	 */
	public static Document exactQueryGroup() {
		return new Document("ns", "$ns").append("op", "$op").append("query", "$command.filter")
				.append("pipeline", "$command.pipeline");
	}

	/**
	 * One row per group: its count, durations, last run and an example of its query; slowest first.
	 */
	public static List<Document> groupByStages(ServerVersion version, Document groupKey) {
		String command = commandField(version);
		// Copied so the caller's key document is left unchanged when query and pipeline are
		// replaced.
		Document keys = new Document(groupKey);
		if (keys.containsKey("query")) {
			keys.put("query", filterOf(command));
			keys.put("pipeline", "$" + command + ".pipeline");
		}
		// Each group keeps its first entry's fields as the example and counts its entries. millis
		// is reduced to average, maximum and minimum, and the latest ts becomes lastRun. $first
		// and $last follow the order in which entries reach $group.
		Document group = new Document("_id", keys)
				.append("ns", new Document("$first", "$ns"))
				.append("op", new Document("$first", "$op"))
				.append("queryHash", new Document("$first", "$queryHash"))
				.append("query", new Document("$first", filterOf(command)))
				.append("pipeline", new Document("$first", "$" + command + ".pipeline"))
				.append("count", new Document("$sum", 1))
				.append("avgMillis", new Document("$avg", "$millis"))
				.append("maxMillis", new Document("$max", "$millis"))
				.append("minMillis", new Document("$min", "$millis"))
				.append("lastRun", new Document("$max", "$ts"))
				.append("planSummary", new Document("$last", "$planSummary"));
		List<Document> stages = new ArrayList<>();
		stages.add(new Document("$group", group));
		// Descending maxMillis puts the group with the slowest single run first.
		stages.add(new Document("$sort", new Document("maxMillis", -1)));
		return stages;
	}

	public static List<Document> queryHashStages(ServerVersion version, Document2 group) {
		Document row = DocumentConverter.convert(group);
		// A row without queryHash matches entries where the field is null or missing.
		return List.of(new Document("$match", new Document("op", row.get("op")).append("queryHash", row.get("queryHash"))));
	}

	/**
	 * The entries of the selected exact-query group, or null when the row names no operation.
	 */
	public static List<Document> exactQueryStages(ServerVersion version, Document2 group) {
		Document row = DocumentConverter.convert(group);
		// Without op the row cannot be tied to its entries, so null is returned instead of stages.
		if (row.get("op") == null) {
			return null;
		}
		String command = commandField(version);
		// $expr is needed because computed values, the filter with its count fallback, are
		// compared with whole documents; a plain $match would read the row's filter as query
		// operators.
		return List.of(new Document("$match", new Document("op", row.get("op")).append("$expr", new Document("$and",
				List.of(same(filterOf(command), row.get("query")), same("$" + command + ".pipeline", row.get("pipeline")))))));
	}

	/**
	 * The filter of a profiled command; a count holds it under query.
	 */
	private static Document filterOf(String command) {
		// E.g. for "command" this gives { $ifNull: ["$command.filter", "$command.query"] }, and
		// null when neither exists.
		return new Document("$ifNull", Arrays.asList("$" + command + ".filter", "$" + command + ".query"));
	}

	/**
	 * Whether the expression, missing read as null, equals the value taken as it is (a filter whose first key is an
	 * operator included).
	 */
	private static Document same(Object expression, Object value) {
		// E.g. a row query { $gt: 5 } compares as that exact document, where without $literal it
		// would be evaluated as an expression.
		return new Document("$eq", Arrays.asList(new Document("$ifNull", Arrays.asList(expression, null)),
				new Document("$literal", value)));
	}

	public static Document resultsStage() {
		return new Document("$sort", new Document("ts", -1));
	}

	/**
	 * The query of a profile entry, read as it ran: its pipeline, or its filter as a $match.
	 */
	public static Namespace toQuery(ServerConnection connection, String databaseName, Document2 entry) {
		Document row = DocumentConverter.convert(entry);
		String ns = row.getString("ns");
		Document command = row.get("command", Document.class);
		// The trailing dot keeps database "shop" from matching an ns such as "shopping.orders".
		if (ns == null || command == null || !ns.startsWith(databaseName + ".")) {
			return null;
		}
		// E.g. ns "shop.orders" with database "shop" gives "orders"; further dots stay in the
		// collection name.
		String collection = ns.substring(databaseName.length() + 1);
		List<Document> pipeline = new ArrayList<>();
		// An aggregate's pipeline is reused as it ran. Otherwise a $match of filter, else query,
		// else an empty document is followed by sort, skip and limit, the order in which find
		// applies them.
		if (command.get("pipeline") instanceof List) {
			pipeline.addAll(command.getList("pipeline", Document.class));
		} else {
			pipeline.add(new Document("$match", command.get("filter", command.get("query", new Document()))));
			if (command.get("sort") instanceof Document) {
				pipeline.add(new Document("$sort", command.get("sort")));
			}
			if (command.get("skip") instanceof Number) {
				pipeline.add(new Document("$skip", command.get("skip")));
			}
			if (command.get("limit") instanceof Number) {
				pipeline.add(new Document("$limit", command.get("limit")));
			}
		}
		return AggregationUtil.create(databaseName, collection, pipeline, AggregationOptions.builder().build());
	}

	/**
	 * A profile entry in the shape of the explain command's answer (queryPlanner and executionStats).
	 */
	public static Document explainDocument(String databaseName, Document2 entry) {
		Document row = DocumentConverter.convert(entry);
		// Missing execStats or command become empty documents, and the same execStats tree serves
		// as both winning plan and execution stages.
		Document execStats = row.get("execStats", new Document());
		Document command = row.get("command", new Document());
		Document planner = new Document("namespace", row.getString("ns"))
				.append("parsedQuery", command.get("filter", new Document()))
				.append("winningPlan", execStats);
		// executionSuccess is a fixed true; counts absent from the entry are appended as null.
		Document stats = new Document("executionSuccess", true)
				.append("nReturned", row.get("nreturned"))
				.append("executionTimeMillis", row.get("millis"))
				.append("totalKeysExamined", row.get("keysExamined"))
				.append("totalDocsExamined", row.get("docsExamined"))
				.append("executionStages", execStats);
		return new Document("queryPlanner", planner).append("executionStats", stats).append("database", databaseName);
	}
}
