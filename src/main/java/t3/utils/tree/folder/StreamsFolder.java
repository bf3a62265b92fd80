/*
 * Reads all collection names, sorts them without regard to case, and adds one node per ".files"
 * collection whose matching ".chunks" collection is also listed.
 */
package t3.utils.tree.folder;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.client.MongoDatabase;

import t3.utils.tree.CollectionRef;
import t3.utils.tree.MongoCollection2;
import t3.utils.tree.NoteNode;

/**
 * The GridFS buckets of a database: each name whose ".files" and ".chunks" collections both exist.
 */
public class StreamsFolder extends FolderNode {

    public StreamsFolder(MongoCollection2 database) {
        super(database, "GridFS", "gridfs");
    }

    @Override
    protected void read(MongoDatabase database) {
        List<String> names = database.listCollectionNames().into(new ArrayList<>());
        names.sort(String::compareToIgnoreCase);
        for (String name : names) {
            // The ".chunks" name is built from the name stripGridFsSuffix returns, so a ".files"
            // collection without its partner, or a ".chunks" one alone, gives no node.
            if (name.endsWith(".files") && names.contains(CollectionRef.stripGridFsSuffix(name) + ".chunks")) {
                new NoteNode(CollectionRef.stripGridFsSuffix(name), this);
            }
        }
    }
}
