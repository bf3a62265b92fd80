/*
 * Holds a name with hidden and locked flags, fixed by the constructors; a constructor that omits a
 * flag leaves it false.
 */
package t3.utils.tree;

public class NodeOption {
    String name;
    boolean hidden;
    boolean locked;

    public String getName() {
        return name;
    }

    public boolean isLocked() {
        return locked;
    }

    public NodeOption(String name, boolean hidden, boolean locked) {
        this.name = name;
        this.hidden = hidden;
        this.locked = locked;
    }

    public NodeOption(String name, boolean hidden) {
        this(name, hidden, false);
    }

    /**
     * locked is never assigned here, so it keeps the field default of false.
     */
    public NodeOption(String name) {
        this.name = name;
        this.hidden = false;
    }
}
