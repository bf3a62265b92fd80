package t3.utils.errors;

/**
 * A text (JSON, a query) could not be parsed; it tells where, as an offset into the text and as line and column
 * (both from 1).
 */
public class ParseFailure extends Exception {

	private static final long serialVersionUID = 1L;

	private final int offset;
	private final int line;
	private final int column;

	public ParseFailure(String message, int offset, int line, int column) {
		super(message);
		this.offset = offset;
		this.line = line;
		this.column = column;
	}

	/**
	 * A failure at an offset of a text, with its line and column worked out from the text.
	 */
	public static ParseFailure at(String message, String text, int offset) {
		int line = 1;
		int lineStart = 0;
		for (int i = 0; i < offset && i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				line++;
				lineStart = i + 1;
			}
		}
		return new ParseFailure(message, offset, line, offset - lineStart + 1);
	}

	public int getOffset() {
		return offset;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}
}
