package t3.report.docx;

/**
 * An entry of the table of contents: a heading's level (0 for the top level), its text and its page.
 */
class ReportContentItem {
	final int level;
	final String title;
	final int pageNumber;

	ReportContentItem(final int level, final String title, final int pageNumber) {
		this.level = level;
		this.title = title;
		this.pageNumber = pageNumber;
	}
}
