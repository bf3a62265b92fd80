/*
 * Runs rolesInfo on the database and adds a node per returned role, built from its name and
 * database.
 */
package t3.utils.tree.folder;

import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import t3.utils.auth.roles.Role;
import t3.utils.auth.roles.RoleType;
import t3.utils.tree.MongoCollection2;
import t3.utils.tree.RoleNode;

/**
 * The roles defined in a database (rolesInfo); built-in roles are marked as such.
 */
public class RolesFolder extends FolderNode {

    public RolesFolder(MongoCollection2 database) {
        super(database, "Roles", "roles");
    }

    @Override
    protected void read(MongoDatabase database) {
        // A reply without a roles list gives no entries; a failed command is logged by load,
        // leaving the folder empty.
        for (Document info : database.runCommand(new Document("rolesInfo", 1)).getList("roles", Document.class, List.of())) {
            Role role = new Role(info.getString("role"), info.getString("db"));
            // A missing isBuiltin counts as a user role.
            role.setRoleType(info.getBoolean("isBuiltin", false) ? RoleType.BUILTIN : RoleType.USER);
            new RoleNode(role, this);
        }
    }
}
