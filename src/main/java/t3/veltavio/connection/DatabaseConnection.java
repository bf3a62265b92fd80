/*
 * Wraps an open JDBC connection with the settings it was opened with, and uses a DriverAdapter
 * built from those settings' format to bind parameters and turn result columns into SqlValues.
 * query runs a built SELECT and reads every row at once. openCursor leaves a forward-only
 * statement open and passes it to a StatementCursor, which reads rows in batches through readRow
 * and columnNames. close closes only the JDBC connection.
 */
package t3.veltavio.connection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import app.veltavio.ProjectionBuilder;
import app.veltavio.SqlExecutionException;
import app.veltavio.SqlFormat;
import t3.veltavio.SqlConnection;
import t3.veltavio.result.ColumnValue;
import t3.veltavio.schema.Row;
import t3.veltavio.statement.SqlStatementBuilder;
import t3.veltavio.tosql.SqlValue;

/**
 * An open JDBC connection to an SQL server of one format.
 */
public class DatabaseConnection implements AutoCloseable {
    private final Connection connection;
    private final SqlConnection info;
    private final SqlFormat format;
    private final DriverAdapter dialect;

    /**
     * format and dialect are derived once from info here, so getFormat, getDialect and
     * createStatementBuilder always agree with the settings.
     */
    public DatabaseConnection(Connection connection, SqlConnection info) {
        this.connection = connection;
        this.info = info;
        this.format = info.getDatabaseType();
        this.dialect = new DriverAdapter(format);
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * The settings the connection was opened with.
     */
    public SqlConnection getInfo() {
        return info;
    }

    public SqlFormat getFormat() {
        return format;
    }

    public DriverAdapter getDialect() {
        return dialect;
    }

    public SqlStatementBuilder createStatementBuilder() {
        return format.createStatementBuilder();
    }

    /**
     * Runs a query given as text and reads its rows batch by batch. PostgreSQL streams rows only
     * inside a transaction, so auto-commit is switched off for it.
     */
    public StatementCursor openCursor(String sql, int batchSize) {
        try {
            if (format.isPostgres()) {
                connection.setAutoCommit(false);
            }
            // The statement is not closed here; the returned StatementCursor owns it and closes it
            // together with its result set.
            Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // The fetch size asks the driver to fetch rows in chunks of batchSize rather than
            // loading the whole result.
            statement.setFetchSize(batchSize);
            return new StatementCursor(this, statement, statement.executeQuery(sql), batchSize);
        } catch (SQLException e) {
            // Any SQLException from setup or execution is rethrown unchecked with the SQL text
            // attached.
            throw new SqlExecutionException("query", sql, e);
        }
    }

    /**
     * Runs a built SELECT with the parameters bound in order and returns all its rows.
     */
    public List<Row> query(ProjectionBuilder select, List<SqlValue> parameters) {
        String sql = select.toSqlString();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.size(); i++) {
                // JDBC parameter indexes start at 1, so list element 0 binds the first
                // placeholder; two parameters bind placeholders 1 and 2.
                dialect.bind(statement, i + 1, parameters.get(i));
            }
            // Both the result set and the statement are closed before the list is returned, so
            // each Row holds only values already read.
            try (ResultSet rs = statement.executeQuery()) {
                // Column labels are read once per query and shared by every Row of the result.
                List<String> names = columnNames(rs);
                List<Row> rows = new ArrayList<>();
                while (rs.next()) {
                    rows.add(readRow(rs, names));
                }
                return rows;
            }
        } catch (SQLException e) {
            throw new SqlExecutionException("query", sql, e);
        }
    }

    /**
     * Package-private so StatementCursor can read its rows the same way; each column goes through
     * dialect.readValue by 1-based index.
     */
    Row readRow(ResultSet rs, List<String> names) throws SQLException {
        ColumnValue[] values = new ColumnValue[names.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = new ColumnValue(dialect.readValue(rs, i + 1));
        }
        return new Row(names, values);
    }

    /**
     * getColumnLabel returns an alias given with AS rather than the underlying column name;
     * metadata indexes are 1-based, hence the loop from 1 to the count.
     */
    static List<String> columnNames(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            names.add(meta.getColumnLabel(i));
        }
        return names;
    }

    @Override
    public void close() throws SQLException {
        connection.close();
    }
}
