package t3.eldanex.gui.status;

/**
 * The kinds of message a status banner shows; each kind has at most one message at a time.
 */
public enum StatusKind {
	/**
	 * The declaration order of the constants is the order of the banner's lines.
	 */
	RESULTS_OUT_OF_DATE
}
