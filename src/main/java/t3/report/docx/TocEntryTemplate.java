package t3.report.docx;

/**
 * One entry of the table of contents: a paragraph with the heading's title and page. Its {{{ANCHOR_ID:n}}} marks
 * the level it is for and is dropped.
 */
class TocEntryTemplate extends XmlTemplate {

	TocEntryTemplate(final ParagraphStyle style, final String xml) {
		super(style, xml.replaceAll("<!--\\{\\{\\{ANCHOR_ID:\\d\\}\\}\\}-->", ""));
	}

	TocEntryTemplate withPageNumber(final int pageNumber) {
		setValue("page", pageNumber);
		return this;
	}

	TocEntryTemplate withTitle(final String title) {
		setValue("title", escape(title));
		return this;
	}

	String build() {
		final String xml = getXml();
		reset();
		return xml;
	}
}
