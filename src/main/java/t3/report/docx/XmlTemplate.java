package t3.report.docx;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A piece of WordprocessingML with placeholders: a value set under a key replaces {{{KEY}}} (the key in upper case).
 */
class XmlTemplate {
	private final String xml;

	private final Map<String, String> values = new LinkedHashMap<>();

	/**
	 * @param style the kind of paragraph the template renders
	 */
	XmlTemplate(final ParagraphStyle style, final String xml) {
		this.xml = xml;
	}

	static String escape(final String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	protected void setValue(final String key, final Object value) {
		values.put(key, String.valueOf(value));
	}

	protected XmlTemplate reset() {
		values.clear();
		return this;
	}

	public String getXml() {
		String result = xml;
		for (Map.Entry<String, String> value : values.entrySet()) {
			result = result.replace("{{{" + value.getKey().toUpperCase() + "}}}", value.getValue());
		}
		return result;
	}
}
