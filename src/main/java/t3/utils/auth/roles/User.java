/*
 * Holds a user's name, database, description, assigned roles, privilege roles and an attached
 * Document2. addRole and addRoles skip roles that match by Role.matches, and findRole looks roles
 * up by name with an optional database filter. copyFrom and copy duplicate roles and privileges
 * with Role.copy but share the Document2 object. collectDatabases and hasPrivilege both read the
 * denial lists of the privilege roles, not their grants.
 */
package t3.utils.auth.roles;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import app.utils.document.Document2;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;

public class User {
    private String name;
    private String description;
    private String database; // name of the database containing the user
    private List roles;
    private List privileges;
    private Document2 document;

    {
        // This instance initializer gives every constructor empty role and privilege lists and a
        // fresh Document2.
        roles = new ArrayList();
        privileges = new ArrayList();
        document = new Document2();
    }

    public User() {
        this("", "");
    }

    public User(String name) {
        this(name, "");
    }

    public User(String name, String database) {
        this.name = name;
        this.database = database;
    }

    public String getName() {
        // Reports a null name as an empty string. matches reads the field directly and does not
        // get this substitution.
        return name != null ? name : "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public List getRoles() {
        return roles;
    }

    public void setRoles(List list) {
        // Stores a new ArrayList copied from the argument, so later changes to the caller's list
        // do not affect this user. The Role objects themselves are shared.
        roles = new ArrayList(list);
    }

    public void addRole(Role r) {
        if ( ! hasRole(r) ) {
            roles.add(r);
        }
    }

    public void addRoles(List roles) {
        for ( Object o : roles ) {
            Role r = (Role) o;
            if ( ! hasRole(r) ) {
                // Unlike addRole, which stores the passed object itself, this stores a copy, so
                // later edits to the source role do not reach this user.
                Role r2 = r.copy();
                this.roles.add(r2);
            }
        }
    }

    public boolean hasRole(Role r) {
        for ( Object o : roles ) {
            Role r2 = (Role) o;
            if ( r2.matches(r) ) {
                return true;
            }
        }
        return false;
    }

    public void removeRole(Role r) {
        // Removes only the first role that matches r. Breaking right after remove keeps the cached
        // icnt from being used against the shrunk list.
        for ( int i = 0, icnt = roles.size(); i < icnt; i++ ) {
            Role r2 = (Role) roles.get(i);
            if ( r2.matches(r) ) {
                roles.remove(i);
                break;
            }
        }
    }

    public void removeRoles(List removedRoles) {
        for ( Object o : removedRoles ) {
            Role removedRole = (Role) o;
            removeRole(removedRole);
        }
    }

    // Scan for a specific role; a blank database matches any database
    public Role findRole(String name, String database) {
        for ( Object o : roles ) {
            Role role = (Role) o;
            boolean found = role.getName().equals(name);
            // With a blank database only the name has to match, so findRole("read", "") returns
            // the first role named read in any database. A non-empty database adds an exact
            // equality check.
            if ( database.isEmpty() == false ) {
                found &= role.getDatabase().equals(database);
            }
            if ( found ) {
                return role;
            }
        }
        return null;
    }

    public List getPrivileges() {
        return privileges;
    }

    public void setPrivileges(List privileges) {
        this.privileges = new ArrayList(privileges);
    }

    public void addPrivilege(Role privilege) {
        this.privileges.add(privilege);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Document2 getDocument() {
        return document;
    }
    public void setDocument(Document2 document) {
        this.document = document;
    }
    public void copyFrom(User o) {
        database = o.database;
        name = o.name;
        description = o.description;
        roles.clear();
        for ( Object obj : o.getRoles() ) {
            Role r = (Role)obj;
            roles.add(r.copy());
        }
        privileges.clear();
        for ( Object obj : o.getPrivileges() ) {
            Role r = (Role)obj;
            privileges.add(r.copy());
        }
        // The document is assigned by reference, so the copy and the source share one Document2.
        document = o.document;
    }

    // Create a new copy of this instance
    public User copy() {
        // new User() supplies empty lists, which copyFrom then clears and refills from this user.
        User val = new User();
        val.copyFrom(this);
        return val;
    }

    public String getDatabase() {
        return database;
    }

    // Collect all the databases that this user has denials for
    public void collectDatabases(List databases) {
        for ( Object o : privileges ) {
            Role p = (Role)o;
            List denials = p.getDenialsList();
            for ( Object obj : denials ) {
                Grant pdenial = (Grant) obj;
                String db = pdenial.getResource().getDatabase();
                // Null or empty database names are skipped, and a name already in the caller's
                // list is not added again. Repeated calls therefore only append databases that are
                // new.
                if ( !Strings.isNullOrEmpty(db) ) {
                    if ( !databases.contains(db) ) {
                        databases.add(db);
                    }
                }
            }
        }
    }

    public boolean hasPrivilege(String database, String collection) {
        for ( Object objRole : privileges ) {
            Role r = (Role) objRole;
            List denials = r.getDenialsList();
            for ( Object objDenial : denials ) {
                Grant denial = (Grant) objDenial;
                Resource2 resource = denial.getResource();
                // Returns true when any privilege role has a denial whose database and collection
                // both equal the arguments exactly. A denial on database d1 with collection ""
                // matches only hasPrivilege("d1", "").
                if ( resource.getDatabase().equals(database) && resource.getCollection().equals(collection) ) {
                    return true;
                }
            }
        }

        return false;
    }
    public void setDatabase(String database) {
        this.database = database;
    }

    public boolean matches(User user) {
        return name.equals(user.name) && database.equals(user.database);
    }

    static public Image getIcon() {
        return ColorPalette.getIcon(IconKey.UserColor);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
