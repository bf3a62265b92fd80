/*
 * Converts between cell lists and delimited text. formatRow joins cells with the delimiter and
 * quotes a cell only when it needs it. parse reads one character at a time, keeping track of
 * whether it is inside quotes, and peeks ahead with mark/reset.
 */
package t3.utils.export;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes CSV lines: a field holding the delimiter, a quote, a line break or edge spaces is quoted,
 * and quotes inside it are doubled.
 */
public final class CsvCodec {

	private CsvCodec() {
	}

	public static String formatRow(List<String> cells, char delimiter) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < cells.size(); i++) {
			if (i > 0) {
				line.append(delimiter);
			}
			line.append(quote(cells.get(i), delimiter));
		}
		return line.toString();
	}

	/**
	 * A null cell is written as an empty field, so it reads back as "". Example with ',': say "hi"
	 * becomes "say ""hi""".
	 */
	static String quote(String cell, char delimiter) {
		if (cell == null) {
			return "";
		}
		boolean needsQuotes = cell.indexOf(delimiter) >= 0 || cell.indexOf('"') >= 0 || cell.indexOf('\n') >= 0
				|| cell.indexOf('\r') >= 0 || (!cell.isEmpty() && (cell.charAt(0) == ' ' || cell.charAt(cell.length() - 1) == ' '));
		return needsQuotes ? '"' + cell.replace("\"", "\"\"") + '"' : cell;
	}

	/**
	 * All rows of the text; a quoted field may span lines. At most {@code maxRows} rows are read (negative: all).
	 */
	public static List<List<String>> parse(Reader source, char delimiter, int maxRows) throws IOException {
		// The reader must support mark, because parse peeks one character after a quote or a
		// carriage return.
		Reader in = source.markSupported() ? source : new BufferedReader(source);
		List<List<String>> rows = new ArrayList<>();
		List<String> row = new ArrayList<>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		boolean rowStarted = false;
		int c;
		// The row limit is checked before each read, so parsing stops as soon as maxRows rows are
		// complete.
		while ((maxRows < 0 || rows.size() < maxRows) && (c = in.read()) != -1) {
			if (quoted) {
				if (c == '"') {
					// Two quotes in a row stand for one literal quote. Any other character closes
					// the quoted part and is pushed back, so it is then handled as unquoted text.
					in.mark(1);
					int next = in.read();
					if (next == '"') {
						cell.append('"');
					} else {
						quoted = false;
						if (next != -1) {
							in.reset();
						}
					}
				} else {
					cell.append((char) c);
				}
			} else if (c == '"' && cell.length() == 0) {
				quoted = true;
				rowStarted = true;
			} else if (c == delimiter) {
				row.add(cell.toString());
				cell.setLength(0);
				rowStarted = true;
			} else if (c == '\n' || c == '\r') {
				// \r\n, a lone \r and a lone \n each end one row.
				if (c == '\r') {
					in.mark(1);
					if (in.read() != '\n') {
						in.reset();
					}
				}
				// A blank line adds no row, but a line holding only "," gives the row ["", ""].
				if (rowStarted || cell.length() > 0) {
					row.add(cell.toString());
					rows.add(row);
				}
				row = new ArrayList<>();
				cell.setLength(0);
				rowStarted = false;
			} else {
				cell.append((char) c);
				rowStarted = true;
			}
		}
		// The last row still counts when the text does not end with a line break.
		if (rowStarted || cell.length() > 0) {
			row.add(cell.toString());
			rows.add(row);
		}
		return rows;
	}
}
