package t3.sync.options;

/**
 * What a restore job does with the recorded documents: delete them from the collection or write
 * their recorded state back.
 */
public enum ActionType {
    Delete,
    Update
}
