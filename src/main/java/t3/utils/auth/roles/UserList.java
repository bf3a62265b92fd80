/*
 * Keeps a list of User objects and answers lookups over it: the users holding a role, a user by
 * name, and a map from role names to the databases they appear in. Role lookups go through
 * User.findRole, so a role with a blank database matches that role name in any database.
 */
package t3.utils.auth.roles;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class UserList {
    // User list
    protected List users;

    {
        users = new ArrayList();
    }

    public void copyFrom(UserList list) {
        // Takes the other list's users object itself, not a copy, so both UserList instances then
        // share and change one list.
        users = list.users;
    }

    public void addUser(User user) {
        users.add(user);
    }

    public List getUsers() {
        return users;
    }

    // Find all users with role "roleName", if "roleName" is blank, return all users
    public List findUsersWithRole(Role role) {
        if ( null == role || role.getName().isEmpty() ) {
            // When no role name is given, this returns the live users list rather than a copy.
            return users;
        }
        
        List result = new ArrayList();
        for ( Object objUser : users ) {
            User user = (User) objUser;
            Role match = user.findRole(role.getName(), role.getDatabase());
            if (match != null) {
                result.add(user);
            }
        }
        return result;
    }

    public User findUser(String name) {
        for ( Object o : users ) {
            User user = (User)o;
            if ( Objects.equals(user.getName(), name) ) {
                return user;
            }
        }
        return null;
    }

    // Convenience method for findUsersWithRole()
    public List findUsersWithRoleName(String roleName) {
        return findUsersWithRole(new Role(roleName, ""));
    }

    public boolean removeUser(User user) {
        // User defines no equals, so this removes that same User object and not another one that
        // merely matches it.
        return users.remove(user);
    }

    public SortedMap getDatabasesByRole() {
        SortedMap roleDatabases = new TreeMap();

        // Get all the database names for all the users, add to roleDatabases keyed by role name
        for ( Object obj : users ) {
            User user = (User) obj;
            for ( Object objRole : user.getRoles() ) {
                Role role = (Role) objRole;
                SortedSet databases = (SortedSet) roleDatabases.get(role.getName());
                if ( null == databases ) {
                    databases = new TreeSet();
                    roleDatabases.put(role.getName(), databases);
                }
                // Builds a sorted, duplicate-free TreeSet of database names for each role name.
                // For example, a role named read found in d1 and in d2 gives the entry read ->
                // [d1, d2].
                databases.add(role.getDatabase());
            }
        }
        return roleDatabases;
    }
}
