package t3.eldanex.gui.fieldtree;

/**
 * Which documents of a collection a field scan reads.
 */
public enum ScanMode {
	QUICK, FIRST, LAST, RANDOM, FULL;

	/**
	 * The cursor mode that reads the documents of this scan mode.
	 */
	public FetchMode toFetchMode() {
		// Throws IllegalArgumentException if a constant here has no FetchMode of the same name.
		return FetchMode.valueOf(name());
	}
}
