/*
 * Reads preview documents for a mapping. open connects through the SQL context and opens a query
 * cursor with the document and array limits, createCursor wraps that cursor's rows, and close
 * releases the cursor and then the connection. open must run before getDisplayString or
 * createCursor, which use the cursor it sets. The row count is not known in advance and is
 * reported as -1.
 */
package t3.utils.mapping.preview;

import java.sql.SQLException;
import java.util.function.Consumer;

import org.bson.Document;

import t3.utils.datasets.DatasetModel;
import t3.utils.query.exec.QueryCursor;
import t3.utils.transfer.source.ReadException;
import t3.utils.transfer.source.cursor.DataCursor;
import t3.utils.transfer.source.cursor.DataSource;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.options.ImportOptions;
import t3.veltavio.schema.SqlContext;

/**
 * The first documents a mapping makes from its SQL source, with every array cut to a length, read
 * over a connection of its own.
 */
public class PreviewSource implements DataSource {
    private final SqlContext context;
    private final DatasetModel configuration;
    private final ImportOptions options;
    private final int documentLimit;
    private final int arrayLimit;
    private DatabaseConnection connection;
    private QueryCursor cursor;

    /**
     * An array limit of -1 leaves the arrays whole.
     */
    public PreviewSource(SqlContext context, DatasetModel configuration, ImportOptions options, int documentLimit, int arrayLimit) {
        this.context = context;
        this.configuration = configuration;
        this.options = options;
        this.documentLimit = documentLimit;
        this.arrayLimit = arrayLimit;
    }

    @Override
    public void open(Consumer<String> progressReceiver) {
        try {
            // A failure to connect is rethrown unchecked, wrapped in a ReadException.
            connection = context.connect();
        } catch (SQLException e) {
            throw new ReadException(e);
        }
        // The limits go to the query cursor, and the wrapper from createCursor also caps the
        // document count itself.
        cursor = new QueryCursor(connection, configuration, options, documentLimit, arrayLimit);
        cursor.open(progressReceiver);
    }

    @Override
    public long getRowCount() {
        return -1;
    }

    @Override
    public String getDisplayString() {
        return cursor.getDisplayString();
    }

    @Override
    public DataCursor createCursor() {
        DataCursor rows = cursor.createCursor();
        return new DataCursor() {
            private int read;

            @Override
            public boolean hasNext() {
                // Stops once documentLimit documents were read even if rows has more, e.g. with a
                // limit of 10, hasNext is false after the tenth next; a limit of zero yields
                // nothing.
                return read < documentLimit && rows.hasNext();
            }

            @Override
            public Document next() {
                // The count rises on each next call, so calling next without hasNext still uses up
                // the limit.
                read++;
                return rows.next();
            }
        };
    }

    @Override
    public void close() throws Exception {
        // The finally block closes the connection even when closing the cursor throws; the null
        // checks cover close called before open or after a failed connect.
        try {
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
}
