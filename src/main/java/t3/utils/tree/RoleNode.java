/*
 * Tree node for a role under a roles folder, built either from bare text with no Role yet or from
 * a Role whose name becomes the label.
 */
package t3.utils.tree;

import t3.utils.auth.roles.Role;

public class RoleNode extends AbstractNode {
    private Role role;

    public RoleNode(String text, t3.utils.tree.folder.RolesFolder parent) {
        super(text, parent);
        parent.addChild(this);
        role = null;
    }

    public RoleNode(Role source, t3.utils.tree.folder.RolesFolder parent) {
        super(source.getName(), parent);
        parent.addChild(this);
        this.role = source;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
        refreshName();
    }

    public void refreshName() {
        // Requires a role; nodes built from text have none until setRole is called.
        setName(role.getName());
    }
}
