package t3.eldanex.gui.history;

/**
 * What a history entry records.
 */
public enum EntryKind {
	/**
	 * Each subclass's getKind returns one of these.
	 */
	AGGREGATION, SCRIPT;
}
