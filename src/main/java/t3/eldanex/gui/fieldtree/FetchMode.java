package t3.eldanex.gui.fieldtree;

/**
 * The query shape a source node's cursor uses: natural order, newest first, a random sample or everything.
 */
public enum FetchMode {
	/**
	 * The names must stay the same as ScanMode's, because ScanMode.toFetchMode maps by name.
	 */
	QUICK, FIRST, LAST, RANDOM, FULL;
}
