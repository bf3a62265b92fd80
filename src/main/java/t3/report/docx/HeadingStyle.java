package t3.report.docx;

/**
 * The heading levels of a report, each a paragraph style of the document.
 */
public enum HeadingStyle {
	Heading1, Heading2, Heading3, Heading4, Heading5, Heading6, Heading7, Heading8, Heading9;

	/**
	 * The level, 1 to 9.
	 */
	int getLevel() {
		return ordinal() + 1;
	}
}
