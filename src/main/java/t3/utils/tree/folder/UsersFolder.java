/*
 * Runs usersInfo on the database and adds a node per returned user, built from its user name and
 * database.
 */
package t3.utils.tree.folder;

import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import t3.utils.auth.roles.User;
import t3.utils.tree.MongoCollection2;
import t3.utils.tree.UsersNode;

/**
 * The users defined in a database (usersInfo).
 */
public class UsersFolder extends FolderNode {

    public UsersFolder(MongoCollection2 database) {
        super(database, "Users", "users");
    }

    @Override
    protected void read(MongoDatabase database) {
        // A reply without a users list gives no entries; a refused or failed command is logged by
        // load instead.
        for (Document user : database.runCommand(new Document("usersInfo", 1)).getList("users", Document.class, List.of())) {
            new UsersNode(new User(user.getString("user"), user.getString("db")), this);
        }
    }
}
