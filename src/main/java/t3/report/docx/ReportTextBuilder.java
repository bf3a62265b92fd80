/*
 * Collects WordprocessingML paragraphs in one buffer: each append writes a run from one of three
 * templates followed by the escaped text, newParagraph closes the open paragraph and starts
 * another, and build closes the last one.
 */
package t3.report.docx;

import t3.report.model.FieldNode;

/**
 * Builds paragraphs of text runs: plain text, values (bold) and references to fields (italic).
 */
public class ReportTextBuilder {
	private final TextRunTemplate textRun;
	private final TextRunTemplate valueRun;
	private final TextRunTemplate referenceRun;
	private final StringBuilder xml = new StringBuilder("<w:p>");

	ReportTextBuilder(final TextRunTemplate textRun, final TextRunTemplate valueRun, final TextRunTemplate referenceRun) {
		this.textRun = textRun;
		this.valueRun = valueRun;
		this.referenceRun = referenceRun;
	}

	private ReportTextBuilder append(final TextRunTemplate run, final String text) {
		// The template's XML has to end inside an open w:r and w:t, because only the escaped text
		// and the closing tags are added here.
		xml.append(run.getXml()).append(XmlTemplate.escape(text)).append("</w:t></w:r>");
		return this;
	}

	public ReportTextBuilder appendText(final String text) {
		return append(textRun, text);
	}

	public ReportTextBuilder appendValue(final String value) {
		return append(valueRun, value);
	}

	public ReportTextBuilder appendReference(final FieldNode field) {
		return append(referenceRun, field.isRootDocument() ? "root document" : field.getPath());
	}

	public ReportTextBuilder newParagraph() {
		xml.append("</w:p><w:p>");
		return this;
	}

	/**
	 * The paragraphs as WordprocessingML.
	 */
	public String build() {
		// Leaves the buffer untouched, so build can be called again or more runs appended after
		// it.
		return xml + "</w:p>";
	}
}
