/*
 * Reads an open query from DatabaseConnection.openCursor in batches, converting rows through the
 * connection's readRow with column labels read once in the constructor. Callers call nextBatch
 * until it returns null, then close.
 */
package t3.veltavio.connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import app.veltavio.SqlExecutionException;
import t3.veltavio.schema.Row;

/**
 * An open query whose rows are read in batches.
 */
public class StatementCursor implements AutoCloseable {
    private final DatabaseConnection connection;
    private final Statement statement;
    private final ResultSet resultSet;
    private final int batchSize;
    private final List<String> columnNames;

    StatementCursor(DatabaseConnection connection, Statement statement, ResultSet resultSet, int batchSize) throws SQLException {
        this.connection = connection;
        this.statement = statement;
        this.resultSet = resultSet;
        this.batchSize = batchSize;
        this.columnNames = DatabaseConnection.columnNames(resultSet);
    }

    /**
     * The next rows, at most the batch size; null once all rows were read.
     */
    public List<Row> nextBatch() {
        try {
            List<Row> rows = new ArrayList<>();
            // The size check comes before next(), so no row is consumed and lost once a batch is
            // full; with batchSize 2 and 5 rows, batches hold 2, 2 and 1 rows, then null.
            while (rows.size() < batchSize && resultSet.next()) {
                rows.add(connection.readRow(resultSet, columnNames));
            }
            // An empty batch is returned as null; a batchSize of zero or less returns null at
            // once.
            return rows.isEmpty() ? null : rows;
        } catch (SQLException e) {
            throw new SqlExecutionException("Unable to read the query results: " + e.getMessage(), e);
        }
    }

    @Override
    public void close() throws SQLException {
        try {
            resultSet.close();
        } finally {
            statement.close();
        }
    }
}
