package t3.eldanex.gui.indexes;

/**
 * Events that {@link IndexNotifier} passes to its listeners.
 */
public enum IndexEvent {
	/**
	 * The only constant, so listeners need not tell events apart.
	 */
	TIMESERIES_INDEX_MODIFIED,
}
