package t3.history.model;

/**
 * The kind of write an operation makes to a collection.
 */
public enum OperationType {
	/**
	 * Its name() is stored as the type field of each history record.
	 */
	Update,
	Delete
}
