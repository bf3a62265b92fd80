package t3.eldanex.gui.profiler;

/**
 * The two tables of the profiler tab.
 */
enum ProfilerColumnSet {
	/**
	 * One value per table; a ProfilerView keeps the one it shows in columnSet.
	 */
	GROUP_BY_TABLE,
	RESULTS_TABLE
}
