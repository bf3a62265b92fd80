/*
 * Lists the database's collections, sorted by name without regard to case, and adds a view node
 * for each entry of type view with the source it is defined on.
 */
package t3.utils.tree.folder;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import t3.utils.tree.MongoCollection2;
import t3.utils.tree.ViewRef;

/**
 * The views of a database, by name.
 */
public class ViewsFolder extends FolderNode {

    public ViewsFolder(MongoCollection2 database) {
        super(database, "Views", "views");
    }

    @Override
    protected void read(MongoDatabase database) {
        List<Document> infos = database.listCollections().into(new ArrayList<>());
        infos.sort((a, b) -> a.getString("name").compareToIgnoreCase(b.getString("name")));
        for (Document info : infos) {
            if ("view".equals(info.getString("type"))) {
                // With no options document, viewOn is read from an empty one and comes out null.
                new ViewRef(info.getString("name"), info.get("options", new Document()).getString("viewOn"), this);
            }
        }
    }
}
