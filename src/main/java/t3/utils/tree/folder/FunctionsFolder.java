/*
 * Adds one node per document of the database's system.js collection, in ascending _id order, named
 * by its _id.
 */
package t3.utils.tree.folder;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import t3.utils.tree.FunctionRef;
import t3.utils.tree.MongoCollection2;

/**
 * The stored JavaScript functions of a database (its system.js collection), by name.
 */
public class FunctionsFolder extends FolderNode {

    public FunctionsFolder(MongoCollection2 database) {
        super(database, "Functions", "functions");
    }

    @Override
    protected void read(MongoDatabase database) {
        for (Document function : database.getCollection("system.js").find().sort(new Document("_id", 1))) {
            // String.valueOf accepts any _id type; a null _id gives the name "null".
            new FunctionRef(String.valueOf(function.get("_id")), this);
        }
    }
}
