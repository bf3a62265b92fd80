package t3.utils.gui;

/**
 * A piece of text shown in a row of segments, e.g. one step of a path.
 */
public interface TextSegment {

	/**
	 * The text this segment shows in the row.
	 */
	String getText();
}
