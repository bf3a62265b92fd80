/*
 * Tree node for a user under a users folder, built either from bare text with no User or from a
 * User whose name becomes the label.
 */
package t3.utils.tree;

public class UsersNode extends AbstractNode {
    private final t3.utils.auth.roles.User source;

    public UsersNode(String text, t3.utils.tree.folder.UsersFolder parent) {
        super(text, parent);
        parent.addChild(this);
        this.source = null;
    }

    public UsersNode(t3.utils.auth.roles.User source, t3.utils.tree.folder.UsersFolder parent) {
        super(source.getName(), parent);
        parent.addChild(this);
        this.source = source;
    }

    public t3.utils.auth.roles.User getSource() {
        return source;
    }

    public void refreshName() {
        // Requires a source User; a node built from text keeps a null source for good, since the
        // field is final.
        setName(source.getName());
    }
}
