/*
 * Turns a table-of-contents XML template into per-level entry templates plus a body with a single
 * content slot. The constructor cuts out nine anchor paragraphs, one per heading level, and keeps
 * each as a TocEntryTemplate. buildContent fills the slot by rendering one entry per item from the
 * template for its level, and reset empties the slot so the template can be built again.
 */
package t3.report.docx;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

class TableOfContentsTemplate extends XmlTemplate {

	private final List<TocEntryTemplate> tocEntries = new ArrayList<>();

	public TableOfContentsTemplate(final ParagraphStyle style, final String originalXml) {
		// The static pass runs twice because the instance field cannot be filled before super
		// returns. The first pass produces the stripped XML for the superclass and discards its
		// entries; the second, on the same input, fills tocEntries.
		super(style, insertPlaceholders(originalXml, Lists.newArrayList()));
		insertPlaceholders(originalXml, tocEntries);
	}

	// cuts the nine anchor paragraphs out of the template and marks where the entries go
	private static String insertPlaceholders(final String xml, List<TocEntryTemplate> tocEntries) {

		int min = xml.length();
		String xml0 = xml;

		// Anchor i lands at list index i-1, which buildContent relies on.
		for (int i = 1; i <= 9; i++) {
			int startIndex = xml0.indexOf("{{{ANCHOR_ID:" + i + "}}}");

			if (startIndex < 0) {
				throw new IllegalArgumentException("Table of content is missing {{{ANCHOR_ID:" + i + "}}}.");
			}

			// find the previous <w:p and the next </w:p>
			final int end = xml0.indexOf("</w:p>", startIndex) + 6;
			final int begin = xml0.lastIndexOf("<w:p ", startIndex);

			// The content slot goes at the smallest start seen, where the anchor paragraphs stood.
			min = Math.min(min, begin);

			final String s = xml0.substring(begin, end);
			// Every entry is created with the Heading1 paragraph style whatever its level.
			tocEntries.add(new TocEntryTemplate(ParagraphStyle.Heading1, s));

			xml0 = xml0.substring(0, begin) + xml0.substring(end);
		}

		// Any leftover triple-brace placeholder rejects the template, so only the nine anchors are
		// allowed.
		if (xml0.contains("{{{")) {
			throw new IllegalArgumentException("Table of content template contains more placeholders than expected.");
		}
		
		return xml0.substring(0, min) + "{{{CONTENT}}}" + xml0.substring(min);
	}

	protected TableOfContentsTemplate resetContent() {
		super.reset();
		setValue("content", "");
		return this;
	}

	/**
	 * Levels index the list zero-based and are clamped to 0..8: level 0 uses the ANCHOR_ID:1
	 * paragraph, 3 uses ANCHOR_ID:4, and 12 falls back to ANCHOR_ID:9. An empty list sets content
	 * to an empty string.
	 */
	public TableOfContentsTemplate buildContent(final List<ReportContentItem> content1) {

		setValue("content",  content1.stream()
				.map(t -> tocEntries.get(Math.max(0, Math.min(8, t.level)))
						.withPageNumber(t.pageNumber)
						.withTitle(t.title).build())
				.reduce("", (a, b) -> a + b));

		return this;
	}

	@Override
	protected XmlTemplate reset() {
		// Base-class resets go through resetContent so the content is cleared too; resetContent
		// calls super.reset, so this does not recurse.
		return resetContent();
	}
}
