/*
 * Base type for a parsed shell query, keeping the database and collection shared by the find and
 * aggregate forms. fromDocument reads a "type" field and a "data" subdocument and builds the
 * matching subtype; any other type yields null. Typed reads of query parts go through callOrThrow,
 * so a wrong type is reported as InvalidShellQueryException with a message naming the bad
 * argument.
 */
package t3.utils.shell;

import java.util.List;

import org.bson.Document;

import app.utils.ShellSupplier;
import app.utils.ShellQueryException;

/**
 * Encapsulates info associated with a shell query.
 */
public abstract class ShellQueryInfo
{
    private final String database;
    private final String collection;

    /**
     * Package-private, so subclasses must live in this package.
     */
    ShellQueryInfo(String database, String collection)
    {
        this.database = database;
        this.collection = collection;
    }

    public String getDatabase()
    {
        return database;
    }

    public String getCollection()
    {
        return collection;
    }

    /**
     * Any exception from the supplier, such as a ClassCastException or a NullPointerException from
     * unboxing, is replaced by InvalidShellQueryException carrying only the given message; the
     * original cause is not kept.
     */
    private static Object callOrThrow(ShellSupplier function, String message) throws InvalidShellQueryException {
        try {
            return function.get();
        }
        catch (Exception ex) {
            throw new InvalidShellQueryException(message);
        }
    }

    /**
     * Creates a ShellQueryInfo from a Document.
     */
    public static ShellQueryInfo fromDocument(Document document) throws InvalidShellQueryException, ShellQueryException
    {
        if (document == null) return null;

        ShellQueryInfo shellQueryInfo = null;

        if (document.get("type").equals("find")) {
            Document data = (Document) document.get("data");
            // skip and limit are read as doubles and rounded, e.g. 2.6 becomes 3. A missing value,
            // or one stored as an Integer rather than a Double, throws inside callOrThrow and
            // becomes the "must be a number" error.
            shellQueryInfo = new FindQueryInfo(data.getString("database"),
                    data.getString("collection"),
                    (Document) callOrThrow(() -> (Document)data.get("query"), "Query's selection filter must be an object."),
                    (Document) callOrThrow(() -> (Document)data.get("fields"), "Query's projection parameter must be an object."),
                    (Document) callOrThrow(() -> (Document)data.get("sort"), "Query's sort parameter must be an object."),
                    (Integer) callOrThrow(() -> (int)Math.round(data.getDouble("skip")), "The starting point of the result set ('skip') must be a number."),
                    (Integer) callOrThrow(() -> (int)Math.round(data.getDouble("limit")), "The maximum number of returned results ('limit') must be a number."));
            ((FindQueryInfo) shellQueryInfo).setSourceData((Document) data);
        }
        else if (document.get("type").equals("aggregate")) {
            Document data = (Document) document.get("data");
            // getList with Document.class fails if any pipeline element is not a Document, which
            // callOrThrow turns into the per-element message.
            shellQueryInfo = new AggregateQueryInfo((String) data.get("database"),
                    (String) data.get("collection"),
                    (List) callOrThrow(() -> data.getList("pipeline", Document.class), "Each element of the 'pipeline' array must be an object."),
                    (Document) callOrThrow(() -> (Document) data.get("options"), "Aggregate options argument must be an object."));
        }

        return shellQueryInfo;
    }

}
