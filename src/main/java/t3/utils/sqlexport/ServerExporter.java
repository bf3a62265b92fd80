/*
 * Executes an export directly against an open database connection. export() must run first: it
 * resets the source collection, begins it on this exporter's session, and then executes any drop
 * statements, the table statements and the index statements one at a time. exportDocument then
 * converts each document into rows and inserts every row through its own PreparedStatement,
 * binding values in column order. Along the way it counts documents and rows and sums insert time
 * for getStats. close() ends only the session; the caller owns the database connection.
 */
package t3.utils.sqlexport;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import app.utils.document.Document2;
import app.veltavio.SqlExecutionException;
import app.veltavio.SqlStatement;
import t3.utils.jobs.io.sink.DocumentSchema;
import t3.utils.sqlexport.model.DocumentRecord;
import t3.utils.sqlexport.model.MappedValue;
import t3.utils.sqlexport.mongomappings.DropOption;
import t3.utils.sqlexport.mongomappings.SourceCollection;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.tosql.SqlValue;

/**
 * Exports the documents of a source collection straight into a SQL database: the drops, tables and
 * indexes of the script, then each row as an INSERT with its values bound as parameters.
 */
public class ServerExporter implements DocumentExporter {
    private final DatabaseConnection database;
    private final SourceCollection collection;
    private final SqlRecordSession session;
    private final EditorSupportBase converter;
    /**
     * Filled by export(), with each non-null statement inserted at the front, so the list ends in
     * reverse execution order.
     */
    private final List<SqlStatement> frames = new LinkedList<>();
    private long documentCount;
    private long rowCount;
    /**
     * Sums only the time spent inserting rows; document conversion and export() schema statements
     * are not timed.
     */
    private long elapsedMillis;

    public ServerExporter(DatabaseConnection database, SourceCollection collection, File logFile) {
        this.database = database;
        this.collection = collection;
        // logFile may be null, as runToServer passes.
        this.session = new SqlRecordSession("Export to " + database.getInfo().getName(), logFile, new HashMap<>());
        this.converter = new EditorSupportBase(collection.getRoot());
    }

    @Override
    public SourceCollection getCollection() {
        return collection;
    }

    @Override
    public ExportStats getStats() {
        // The last ExportStats argument is always 0 for this exporter.
        return new ExportStats(documentCount, Duration.ofMillis(elapsedMillis), rowCount, 0);
    }

    @Override
    public SqlRecordSession getSession() {
        return session;
    }

    @Override
    public List<SqlStatement> getFrames() {
        return frames;
    }

    @Override
    public void export() {
        collection.reset();
        collection.begin(session);
        DropOption dropOption = collection.getDropOption();
        List<ExportStatement> statements = new ArrayList<>();
        // With NO_DROP no drop statements run; with DROP_CASCADE true is passed to request
        // cascading drops. Drops precede table creation, so existing tables are removed before
        // being recreated.
        if (dropOption != DropOption.NO_DROP) {
            statements.addAll(converter.dropStatements(dropOption == DropOption.DROP_CASCADE));
        }
        statements.addAll(converter.getTableStatements());
        statements.addAll(converter.getIndexStatements());
        for (ExportStatement statement : statements) {
            execute(statement.getSql().toSqlString());
            if (statement.getStatement() != null) {
                // Inserting at index 0 reverses order: statements A, B, C executed in turn leave
                // frames C, B, A.
                frames.add(0, statement.getStatement());
            }
        }
    }

    /**
     * Each schema statement runs on a fresh Statement that is closed afterwards; a failure aborts
     * export() at that statement, with statements already executed left applied.
     */
    private void execute(String sql) {
        try (Statement statement = database.getConnection().createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new SqlExecutionException("export", sql, e);
        }
    }

    @Override
    public void exportDocument(Document2 doc, DocumentSchema schema) {
        // Conversion runs before the timer starts, so elapsedMillis excludes it.
        DocumentRecord record = collection.convert(session, doc);
        long start = System.currentTimeMillis();
        for (DocumentRecord.Row row : record.getRows()) {
            String sql = converter.insertWithParameters(row);
            try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
                // JDBC parameter indexes start at 1.
                int index = 1;
                for (MappedValue value : row.getValues()) {
                    SqlValue sqlValue = (SqlValue) value.getValue();
                    // A null value is replaced by a SqlValue with the column's SqlType and a null
                    // value, so the dialect always gets a SqlValue; for values (7, null), index 1
                    // binds 7 and index 2 binds a null typed by the second column.
                    database.getDialect().bind(statement, index++, sqlValue != null ? sqlValue : new SqlValue(value.getCategory().getSqlType(), null));
                }
                statement.executeUpdate();
            } catch (SQLException e) {
                // The error is logged to the session before rethrowing; rows of this document
                // inserted earlier remain counted in rowCount, but documentCount is not
                // incremented.
                session.getLog().error(e.getMessage());
                throw new SqlExecutionException("insert", sql, e);
            }
            rowCount++;
        }
        // Added once per document, after all of its rows.
        elapsedMillis += System.currentTimeMillis() - start;
        documentCount++;
    }

    @Override
    public void close() {
        session.close();
    }
}
