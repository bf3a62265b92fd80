package t3.compare.results.overview;

import org.eclipse.jface.viewers.StyledString;

/**
 * One property and value row of a comparison overview; the value is plain or styled text.
 */
public class DetailRow {
	private final String property;
	private final StyledString value;

	public DetailRow(String property, String value) {
		// A null value is shown as empty text.
		this(property, new StyledString(value == null ? "" : value));
	}

	/**
	 * The styled value is kept as given, and null is not replaced.
	 */
	public DetailRow(String property, StyledString value) {
		this.property = property;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public StyledString getValue() {
		return value;
	}
}
