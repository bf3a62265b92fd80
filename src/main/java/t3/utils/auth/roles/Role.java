/*
 * Models a named role in a database, with grant and denial lists, sub-roles, parent roles and a
 * role type used to pick an icon. Roles are told apart by matches on name and database, not by
 * object identity. That test drives the duplicate checks in addSubRoles and hasSubRole and the
 * lookups in removeSubRoles. copy, copyTo and clone duplicate the grants, denials and sub-roles
 * but keep the parent roles shared.
 */
package t3.utils.auth.roles;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;

/**
 * Top level role. It can have sub-roles and be used as a privilege for a user.
 *
 */
public class Role implements Cloneable {
    // Role name
    private String name;
    // Database that contains the role
    private String database;
    /**
     * Defaults to UNKNOWN so that getRoleIcon has a value to switch on even when no type is ever
     * set.
     */
    private RoleType roleType = RoleType.UNKNOWN;

    private List grants; // list of resource grants (Grant instances)
    private List denials; // list of resource denials (Grant instances)
    private List subRoles; // list of subroles(roles contained within the role)
    private List parentRoles; // Parent roles

    {
        grants = new ArrayList();
        denials = new ArrayList();
        subRoles = new ArrayList(0);
        parentRoles = new ArrayList(0);
    }

    public Role(String name, String database) {
        this.name = name;
        this.database = database;
    }

    public Role() {
        // Uses an empty name and database rather than null, so matches can call equals on this
        // role's fields.
        this("", "");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public RoleType getRoleType() {
        return roleType;
    }

    public void setRoleType(RoleType roleType) {
        this.roleType = roleType;
    }

    public Role copy() {
        Role val = new Role();
        copyTo(val);
        return val;
    }

    public void copyTo(Role val) {
        try {
            val.name = this.name;
            val.database = this.database;
            val.roleType = this.roleType;
            // Each grant is cloned through Grant.clone, and denials are handled the same way just
            // below. Editing a copy's resources or action lists therefore leaves this role
            // untouched.
            val.grants = new ArrayList(this.grants.size());
            for ( Object o : grants ) {
                Grant g = (Grant) o;
                val.grants.add((Grant) g.clone());
            }
            val.denials = new ArrayList(this.denials.size());
            for ( Object o : denials ) {
                Grant g = (Grant) o;
                val.denials.add((Grant) g.clone());
            }
            // The parent list holds the same parent roles, added by reference.
            val.parentRoles = new ArrayList(this.parentRoles.size());
            for ( Object o : parentRoles ) {
                val.parentRoles.add(o);
            }
            val.subRoles = new ArrayList(this.subRoles.size());
            // Sub-roles are copied recursively with copy, so the whole sub-role tree below this
            // role is duplicated rather than shared.
            for ( Object o : subRoles ) {
                Role sub = (Role) o;
                val.subRoles.add(sub.copy());
            }
        } catch (CloneNotSupportedException e) {
            // This won't happen
        }
    }

    public List getGrants() {
        return grants;
    }

    public void setDenials(List denials) {
        this.denials = denials;
    }

    public List getSubRoles() {
        return subRoles;
    }

    /**
     * Adds each role from the list unless one with the same name and database is already present.
     * Duplicates inside the given list are skipped too, because each added role is seen by the
     * later hasSubRole checks.
     */
    public void addSubRoles(List roles) {
        for ( Object o : roles ) {
            Role newRole = (Role) o;
            if ( ! hasSubRole(newRole) ) {
                subRoles.add(newRole);
            }
        }
    }

    public void removeSubRoles(List subRoles) {
        for ( Object obj : subRoles ){
            Role removeeRole = (Role) obj;
            // Removes only the first sub-role that matches each removee and then breaks. The break
            // also stops the index from being used after remove shifts the later elements down.
            for ( int iIndex = 0; iIndex < this.subRoles.size(); iIndex++ ) {
                Role subRole = (Role) this.subRoles.get(iIndex);
                if ( subRole.matches(removeeRole) ) {
                    this.subRoles.remove(iIndex);
                    break;
                }
            }
        }
    }

    public boolean hasSubRole(Role role) {
        // Test if the role is contained in our list of sub-roles
        for ( Object o : subRoles ) {
            Role subRole = (Role) o;
            if ( subRole.matches(role) ) {
                return true;
            }
        }
        return false;
    }

    public List getParentRoles() {
        return parentRoles;
    }

    public List getDenialsList() {
        return denials;
    }
    /**
     * Two roles match when they have equal names and equal databases. For example, read/admin
     * matches another read/admin object but not read/test, and null never matches.
     */
    public boolean matches(Role role) {
        if ( null == role ) {
            return false;
        }
        return name.equals(role.name) && database.equals(role.database);
    }

    public Image getRoleIcon() {
        // USER roles get the custom role icon. BUILTIN, UNKNOWN and any other value get the plain
        // role icon.
        switch (roleType) {
            case USER:
                return ColorPalette.getIcon(IconKey.RoleCustom);
            case BUILTIN:
            case UNKNOWN:
                return ColorPalette.getIcon(IconKey.Role);
            default:
                return ColorPalette.getIcon(IconKey.Role);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
