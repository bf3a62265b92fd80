package t3.utils.sql.parse;

import java.util.regex.Pattern;

/**
 * Rules for SQL identifiers.
 */
public final class SqlIdentifiers {

	private static final Pattern PLAIN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	private SqlIdentifiers() {
	}

	/**
	 * @return true if the name can be written in SQL without quoting
	 */
	public static boolean isPlain(String name) {
		return name != null && PLAIN.matcher(name).matches();
	}
}
