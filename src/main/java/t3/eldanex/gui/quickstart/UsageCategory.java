package t3.eldanex.gui.quickstart;

/**
 * The overarching usage categories that instrumented telemetry events count toward (see TrackingCategories).
 */
public enum UsageCategory {
	/**
	 * Reordering the constants changes their ordinal(); adding one at the end does not.
	 */
	MAKE_CONNECTION,
	VQB_EXEC,
	AGG_EXEC,
	AI_HELPER,
	SQL_EXEC,
	QUERY_CODE_EXEC,
	COPY_ITEM,
	SEARCH_IN,
	EXPORT_DATA,
	SAVE_QUERY,
	QUERY_EXPLAIN,
	BULK_UPDATE,
	INLINE_DOC_EDIT,
	COLOR_CONNECTION,
	SCHEMA_EXPLORER
}
