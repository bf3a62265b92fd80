/*
 * Maps each offered CSV delimiter name to its character, e.g. TAB gives '\t' and SEMICOLON gives
 * ';'.
 */
package t3.utils.export.formatoptions;

/**
 * The CSV delimiters offered by name.
 */
public enum DelimiterType {
	COMMA(','), SEMICOLON(';'), TAB('\t'), SPACE(' '), DOT('.'), AMPERSAND('&'), DASH('-'), SLASH('/');

	private final char delimiter;

	DelimiterType(char delimiter) {
		this.delimiter = delimiter;
	}

	public char getDelimiter() {
		return delimiter;
	}
}
