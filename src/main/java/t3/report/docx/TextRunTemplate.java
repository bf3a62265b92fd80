/*
 * Holds a run template cut from paragraph XML: the constructor keeps the markup from the run's
 * opening tag up to the text placeholder, and getXml returns that fixed prefix. Text is stored
 * through escape under the "text" value and cleared on reset.
 */
package t3.report.docx;

class TextRunTemplate extends XmlTemplate {
	private String runXml;

	public TextRunTemplate(final ParagraphStyle paragraphStyle, final String originalXml) {
		super(paragraphStyle, originalXml);
		this.runXml = extractRunTag(originalXml);
	}

	// opening tag of the run that holds the text placeholder
	private static String extractRunTag(final String xml) {
		// Prefers a run tag with attributes and falls back to a bare one; the result ends at the
		// last '>' before the placeholder, e.g. "<w:r><w:t>{{{TEXT}}}" yields "<w:r><w:t>".
		final int startIndex = xml.indexOf("{{{TEXT");
		final int beginIndex = xml.lastIndexOf("<w:r ", startIndex);

		return xml.substring(beginIndex < 0 ? xml.lastIndexOf("<w:r>", startIndex) : beginIndex,
				xml.lastIndexOf(">", startIndex) + 1);
	}

	@Override
	public String getXml() {
		return runXml;
	}

	protected TextRunTemplate resetText() {
		super.reset();
		setText("");
		return this;
	}

	public TextRunTemplate setText(final String text) {
		setValue("text", escape(text));
		return this;
	}

	@Override
	protected XmlTemplate reset() {
		// Base-class resets go through resetText, which also clears the text; it calls super.reset
		// directly, so this does not recurse.
		return resetText();
	}
}
