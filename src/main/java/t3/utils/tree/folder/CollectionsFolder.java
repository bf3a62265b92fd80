/*
 * Lists the database's collections, sorted by name without regard to case, and adds a node for
 * each plain collection, with its capped and clustered-index flags.
 */
package t3.utils.tree.folder;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import t3.utils.tree.CollectionRef;
import t3.utils.tree.MongoCollection2;

/**
 * The collections of a database, by name.
 */
public class CollectionsFolder extends FolderNode {

    public CollectionsFolder(MongoCollection2 database) {
        super(database, "Collections", "collections");
    }

    @Override
    protected void read(MongoDatabase database) {
        List<Document> infos = database.listCollections().into(new ArrayList<>());
        infos.sort((a, b) -> a.getString("name").compareToIgnoreCase(b.getString("name")));
        for (Document info : infos) {
            String type = info.getString("type");
            // An entry without a type counts as a collection; views and any other type are
            // skipped.
            if (type == null || "collection".equals(type)) {
                // A missing options document becomes an empty one, so capped and clustered both
                // read false.
                Document options = info.get("options", new Document());
                new CollectionRef(info.getString("name"), options.getBoolean("capped", false), this,
                        options.get("clusteredIndex") != null);
            }
        }
    }
}
