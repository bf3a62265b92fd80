package t3.eldanex.gui.sqltab;

import t3.utils.sql.parse.ParsedStatement;
import t3.utils.translate.model.TranslatedQuery;

/**
 * A parsed SQL statement of the SQL tab, translated to a query on the tab's connection and database.
 */
final class SqlStatement {

	final String sqlText;
	private final TranslatedQuery query;

	SqlStatement(SqlQueryTab tab, ParsedStatement statement) {
		this.sqlText = statement.getText();
		// Translated once, with the connection and database current at construction. Later changes
		// of the tab do not affect this statement.
		this.query = statement.translate(tab.getConnection(), tab.getDatabaseName());
	}

	TranslatedQuery getQuery() {
		return query;
	}

	String getTranslatedText() {
		// The translation is rendered again on each call.
		return query.toShellCode();
	}
}
