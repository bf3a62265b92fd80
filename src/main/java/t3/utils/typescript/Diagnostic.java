package t3.utils.typescript;

/**
 * A problem the TypeScript language service found in a file: its category, text range and message.
 */
public class Diagnostic {

	private final DiagnosticCategory category;
	/**
	 * Offset into the file's text. The range runs from start to start + length, e.g. start 10 and
	 * length 3 span offsets 10 to 12.
	 */
	private final int start;
	private final int length;
	private final String message;

	Diagnostic(DiagnosticCategory category, int start, int length, String message) {
		this.category = category;
		this.start = start;
		this.length = length;
		this.message = message;
	}

	public DiagnosticCategory getCategory() {
		return category;
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}

	public String getMessage() {
		return message;
	}
}
