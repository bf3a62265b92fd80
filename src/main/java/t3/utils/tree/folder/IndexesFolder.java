/*
 * For each collection the database node lists, reads that collection's indexes and adds one node
 * per index, hidden when its hidden flag is set.
 */
package t3.utils.tree.folder;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import t3.utils.tree.CollectionRef;
import t3.utils.tree.IndexNode;
import t3.utils.tree.MongoCollection2;

/**
 * The indexes of a database's collections, in collection order.
 */
public class IndexesFolder extends FolderNode {

    public IndexesFolder(MongoCollection2 database) {
        super(database, "Indexes", "indexes");
    }

    @Override
    protected void read(MongoDatabase database) {
        for (Object collection : getDatabaseNode().listCollections()) {
            String name = ((CollectionRef) collection).getName();
            // One listIndexes call per collection; if one fails, load logs it and keeps the nodes
            // already added.
            for (Document index : database.getCollection(name).listIndexes()) {
                new IndexNode(name, index.getString("name"), index.getBoolean("hidden", false), this);
            }
        }
    }
}
