package t3.sync.secure.records;

/**
 * The write a change set stands for.
 */
public enum WriteOp {
    Update,
    Delete
}
