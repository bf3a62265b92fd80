package t3.utils.sqlexport.mongomappings;

/**
 * What a new mapping is populated from: an earlier mapping of the same collection, whose settings
 * nodes at the same path keep; none for a fresh mapping.
 */
public class MappingContext {
    private final MappingContainer previousRoot;

    public MappingContext() {
        this(null);
    }

    public MappingContext(MappingContainer previousRoot) {
        this.previousRoot = previousRoot;
    }

    public MappingNode findPrevious(MappingNode node) {
        if (previousRoot == null) {
            return null;
        }
        // The path runs from below the root; it is joined with newlines and split back into the
        // array the lookup takes. For the root it is one empty name.
        return previousRoot.findChildByPath(node.joinPath("\n").split("\n"));
    }
}
