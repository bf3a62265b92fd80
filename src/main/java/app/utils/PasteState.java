package app.utils;

/**
 * The shared state of closing one or several script tabs: the user's "discard all" and "cancel" answers and the
 * text of the prompt.
 */
public class PasteState {
	/**
	 * Fields are public and shared by every tab closed in one run.
	 */
	public boolean cancelled;
	public boolean discardAll;
	public boolean multiple;
	public String label;
	public int tabCount;
}
