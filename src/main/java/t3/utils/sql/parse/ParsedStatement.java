/*
 * Parses one SQL statement of a script with JSqlParser, accepting square-bracket quoted names, and
 * translates it at once through SelectTranslator. A statement that parses but cannot be translated
 * therefore also fails with InvalidSqlException, so every ParsedStatement holds a usable query.
 * Parse errors are reported at the statement's script offset plus the position of the failing
 * token within it.
 */
package t3.utils.sql.parse;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.parser.ParseException;
import net.sf.jsqlparser.parser.Token;
import net.sf.jsqlparser.statement.Statement;
import t3.utils.connman.ServerConnection;
import t3.utils.sql.parse.errors.InvalidSqlException;
import t3.utils.translate.model.TranslatedQuery;

/**
 * One SQL statement of a script, parsed, with its offset in the script.
 */
public final class ParsedStatement {

	private final String text;
	private final int offset;
	private final Statement statement;
	private final TranslatedQuery query;

	private ParsedStatement(String text, int offset, Statement statement) throws InvalidSqlException {
		this.text = text;
		this.offset = offset;
		this.statement = statement;
		// Translation runs in the constructor, so an unsupported construct throws here; translate
		// later only binds the stored query to a connection.
		this.query = new SelectTranslator(offset).translate(statement);
	}

	static ParsedStatement parse(String text, int offset) throws InvalidSqlException {
		Statement statement;
		try {
			statement = CCJSqlParserUtil.parse(text, p -> p.withSquareBracketQuotation(true));
		} catch (JSQLParserException ex) {
			Throwable cause = ex;
			// Walks down the cause chain and stops at the parser's ParseException, whose tokens
			// carry positions; with none, the innermost cause's message is used and errorOffset
			// gives 0, the statement start.
			while (cause.getCause() != null && !(cause instanceof ParseException)) {
				cause = cause.getCause();
			}
			throw new InvalidSqlException(cause.getMessage(), offset + errorOffset(text, cause));
		}
		// The stored text has surrounding whitespace stripped, while offset is kept as passed in.
		return new ParsedStatement(text.strip(), offset, statement);
	}

	private static int errorOffset(String text, Throwable cause) {
		if (!(cause instanceof ParseException) || ((ParseException) cause).currentToken == null) {
			return 0;
		}
		Token token = ((ParseException) cause).currentToken;
		// currentToken is the last token the parser accepted and next is the one it failed on, so
		// the failing token is located when there is one.
		if (token.next != null) {
			token = token.next;
		}
		int pos = 0;
		for (int line = 1; line < token.beginLine && pos >= 0; line++) {
			pos = text.indexOf('\n', pos) + 1;
		}
		// Clamps the offset into 0..text.length() so a column past the end still points inside the
		// statement.
		return Math.min(text.length(), Math.max(0, pos + token.beginColumn - 1));
	}

	public String getText() {
		return text;
	}

	public Statement getStatement() {
		return statement;
	}

	/**
	 * @return the translated query, run on the given connection and on the given database unless the
	 *         statement names its own
	 */
	public TranslatedQuery translate(ServerConnection connection, String database) {
		return query.bind(connection, database);
	}
}
