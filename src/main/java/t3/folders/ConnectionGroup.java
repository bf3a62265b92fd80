package t3.folders;

/**
 * A folder of saved connections, as a node of a resource tree.
 */
public interface ConnectionGroup {
}
