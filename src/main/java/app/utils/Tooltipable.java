package app.utils;

/**
 * Something that shows a tooltip text.
 */
public interface Tooltipable {

	/**
	 * The text is passed as given.
	 */
	void setToolTipText(String text);
}
