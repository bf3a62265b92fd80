/*
 * Lists every column of the profiler tables with the row field it reads, its title and its width,
 * and names which columns each table shows and in what order.
 */
package t3.eldanex.gui.profiler.model;

import java.util.List;

/**
 * The columns of the profiler tables: the field of a row each shows, its title and width.
 */
public enum ProfilerColumn {
	NAMESPACE("ns", "Namespace", 180),
	OPERATION("op", "Operation", 80),
	QUERY_HASH("queryHash", "Query hash", 100),
	QUERY("query", "Query", 260),
	COUNT("count", "Count", 60),
	/**
	 * AVERAGE, MAXIMUM and MINIMUM, together with DURATION, are the four columns durationColumns
	 * returns.
	 */
	AVERAGE("avgMillis", "Average", 80),
	MAXIMUM("maxMillis", "Maximum", 80),
	MINIMUM("minMillis", "Minimum", 80),
	LAST_RUN("lastRun", "Last run", 160),
	PLAN_SUMMARY("planSummary", "Plan summary", 120),
	TIMESTAMP("ts", "Timestamp", 160),
	DURATION("millis", "Duration", 80),
	DOCS_EXAMINED("docsExamined", "Docs examined", 100),
	KEYS_EXAMINED("keysExamined", "Keys examined", 100),
	RETURNED("nreturned", "Returned", 80),
	CLIENT("client", "Client", 110),
	USER("user", "User", 90);

	private final String fieldName;
	private final String title;
	private final int width;

	ProfilerColumn(String fieldName, String title, int width) {
		this.fieldName = fieldName;
		this.title = title;
		this.width = width;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getTitle() {
		return title;
	}

	public int getWidth() {
		return width;
	}

	public static List<ProfilerColumn> durationColumns() {
		return List.of(AVERAGE, MAXIMUM, MINIMUM, DURATION);
	}

	/**
	 * Grouped by query shape the hash identifies a group, grouped by exact query the query itself does.
	 */
	public static List<ProfilerColumn> getGroupByTableColumns(boolean groupByQueryHash) {
		// Always nine columns, and only the third changes: true puts "queryHash" there, and false
		// puts "query".
		return List.of(NAMESPACE, OPERATION, groupByQueryHash ? QUERY_HASH : QUERY, COUNT, AVERAGE, MAXIMUM, MINIMUM,
				LAST_RUN, PLAN_SUMMARY);
	}

	public static List<ProfilerColumn> getResultsTableColumns() {
		// Ten columns for single operations, led by the timestamp. NAMESPACE, OPERATION and
		// PLAN_SUMMARY are shared with the group-by table.
		return List.of(TIMESTAMP, NAMESPACE, OPERATION, DURATION, DOCS_EXAMINED, KEYS_EXAMINED, RETURNED, PLAN_SUMMARY,
				CLIENT, USER);
	}
}
