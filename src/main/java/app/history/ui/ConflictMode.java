package app.history.ui;

/**
 * What an apply-to-all restore does with a document whose id is taken in the collection.
 */
enum ConflictMode {
  SKIP_CONFLICTED_DOCUMENTS,
  OVERWRITE_EXISTING_DOCUMENTS,
  ALWAYS_INSERT_AS_NEW_DOCUMENTS
}
