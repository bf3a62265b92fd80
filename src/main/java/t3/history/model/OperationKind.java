package t3.history.model;

/**
 * How an operation picks its documents: all documents of the collection, or those a query matches.
 */
public enum OperationKind {
	/**
	 * Every document of the collection.
	 */
	AllDocuments,
	/**
	 * Only the documents the query matches; OperationBuilder's default.
	 */
	SomeQuery
}
