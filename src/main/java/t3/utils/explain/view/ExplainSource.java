package t3.utils.explain.view;

/**
 * Which screen shows an explain plan.
 */
public enum ExplainSource {
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	QUERY_PROFILER,
	SQL_TAB
}
