package t3.utils.tree;

/**
 * A field held by a collection node: its name, whether it is hidden, and whether it is flagged (the option's lock).
 */
public class FieldNode extends NodeOption {

    public FieldNode(String name, boolean hidden, boolean flagged) {
        super(name, hidden, flagged);
    }

    public String getFieldName() {
        return getName();
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setVisible(boolean visible) {
        hidden = !visible;
    }

    public boolean isFlagged() {
        return isLocked();
    }
}
