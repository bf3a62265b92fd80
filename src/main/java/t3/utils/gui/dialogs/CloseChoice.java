package t3.utils.gui.dialogs;

/**
 * The answers to the question whether to save a tab's unsaved changes before it closes.
 */
public enum CloseChoice {
	SAVE,
	SAVE_AS_FILE,
	DISCARD,
	/**
	 * Offered only when several tabs are closing at once.
	 */
	DISCARD_ALL,
	CANCEL
}
