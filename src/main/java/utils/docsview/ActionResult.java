package utils.docsview;

/**
 * What replaying a column over a node's keys met: rows without a value in the column, and rows holding one.
 */
public class ActionResult {

	private final boolean empty;
	private final boolean value;

	/**
	 * Both can be true when some rows hold a value and others do not.
	 */
	public ActionResult(boolean empty, boolean value) {
		this.empty = empty;
		this.value = value;
	}

	public boolean allowsEmpty() {
		return empty;
	}

	public boolean allowsValue() {
		return value;
	}
}
