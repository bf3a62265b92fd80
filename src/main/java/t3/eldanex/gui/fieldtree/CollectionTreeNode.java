/*
 * Describes a single named collection as a query source and builds cursors over it. It hands
 * databaseName and the stored collection name to Namespace or AggregateNamespace descriptors, and
 * a QueryCursor then runs these on a given ServerConnection. createCursor picks the descriptor
 * from the FetchMode. createAllCursor scans the whole collection, capped at 1000 documents when
 * SystemResources reports limited mode. toMap adds the collection name under the "collection" key
 * on top of the superclass map, and fromMap reads it back. Location and label texts fall back to
 * fixed strings when getConnection yields null.
 */
package t3.eldanex.gui.fieldtree;

import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import t3.common.config.system.SystemResources;
import t3.utils.connman.Connection2;
import t3.utils.connman.ServerConnection;
import t3.utils.errors.ParseFailure;
import t3.utils.namespace.model.AggregateNamespace;
import t3.utils.namespace.model.Namespace;
import t3.utils.namespace.model.QuerySource;
import t3.utils.query.execution.cursor.DocumentCursor;
import t3.utils.query.execution.cursor.QueryCursor;

public class CollectionTreeNode extends AbstractSourceNode {

    @Override
    public UUID getUuid() {
        return uuid;
    }

    /**
     * The name of the collection.
     */
    private String collectionName;

    public CollectionTreeNode(final UUID uuid, final String Tag, final String collName) {
        super(uuid, Tag, SourceType.SINGLE_COLLECTION);
        this.collectionName = collName;
    }

    @Override
    public DocumentCursor
            createCursor(ServerConnection connection, FetchMode m, int limit) {
        QuerySource descriptor;
        // QUICK behaves exactly like FIRST: both take the first limit documents with no sort
        // applied.
        switch(m) {
            case LAST:
                try {
                    // LAST sorts by _id descending, so the limit keeps the documents with the
                    // highest _id values. If the sort text fails to parse, the fallback descriptor
                    // is the plain collection, with neither sort nor limit.
                    descriptor = Namespace.forCollection(databaseName, collectionName).sortedBy("{ _id: -1 }").limit(limit);
                } catch (ParseFailure e) {
                    //Invalid sort expression. Fall back to the unsorted query.
                    descriptor = Namespace.forCollection(databaseName, collectionName);
                }
                break;
            case FIRST:
            case QUICK:
                descriptor = Namespace.forCollection(databaseName, collectionName).limit(limit);
                break;
            case RANDOM:
                // RANDOM builds a one-stage aggregation with $sample of the requested size; for
                // example, limit 50 gives { $sample: { size: 50 } }.
                AggregateNamespace namespace = AggregateNamespace.forAggregation(databaseName, collectionName);
                Document document = new Document();
                document.append("size", limit);
                namespace.addStage("$sample", document);
                descriptor = namespace;
                break;
            case FULL:
            // FULL and any unlisted mode read the whole collection with no limit.
            default:
                descriptor = Namespace.forCollection(databaseName, collectionName);
                break;
        }
        // The last argument is true when more than 1000 documents are asked for or the mode is
        // FULL. For example, QUICK with limit 500 passes false, while FULL with limit 10 passes
        // true.
        return new QueryCursor(connection, descriptor, true, limit > 1000 || m == FetchMode.FULL);
    }

    @Override
    public DocumentCursor
            createAllCursor(ServerConnection connection, boolean optimize) {
        //No sorting done in coll tree node.

        var descriptor = Namespace.forCollection(databaseName, collectionName);
        //In limited mode only the first 1000 documents are traversed.
        if(SystemResources.isLimited()) {
            descriptor.limit(1000);
        }

        return new QueryCursor(connection, descriptor,true, optimize);
    }

    /**
     * Returns the connection's display name, or a fixed message when getConnection yields null;
     * both location texts below use it.
     */
    private String getConnectionName() {
        Connection2 connection2 = getConnection();
        String conName;
        if(connection2 != null) {
            conName = connection2.getDisplayName();
        }
        else {
            conName = "Connection no longer exists";
        }
        return conName;
    }

    @Override
    public String getLocationText() {
        return getConnectionName() + " > " + databaseName + " > " + collectionName;
    }

    @Override
    public StyledString getStyledLocationText() {
        // Builds the same path as getLocationText, but the database and collection parts come from
        // getDatabaseLabel and getCollectionLabel rather than the raw names.
        return new StyledString(getConnectionName()).append(" > ").append(getDatabaseLabel()).append(" > ").append(getCollectionLabel());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("collection", collectionName);
        return map;
    }

    /**
     * Only the collection name is read from the map; the uuid and Tag come from the caller's
     * arguments.
     */
    public static CollectionTreeNode fromMap(final Map initData, final UUID idValue, final String Tag) {
        String collectionName = (String)initData.get("collection");
        return new CollectionTreeNode(idValue, Tag, collectionName);
    }

    @Override
    public String getDisplayName() {
        return collectionName;
    }

    @Override
    public String getConnectionLabel() {
        String conName;
        if(getConnection() == null) {
            conName = "Not Connected";
        }
        else {
            conName = getConnection().getDisplayName();
        }
        return conName;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public String getServerDetails() {
        return serverDetailsOf(getConnection());
    }

    @Override
    public String getAuthDetails() {
        return authDetailsOf(getConnection());
    }

    /**
     * A plain collection source carries no query text, so this is null.
     */
    @Override
    public String getQueryText() {
        return null;
    }
}
