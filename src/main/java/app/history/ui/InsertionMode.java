package app.history.ui;

/**
 * How the restore dialog applies a restore: one rule for all documents, or a choice per document.
 */
enum InsertionMode {
  /**
   * APPLY_TO_ALL is the dialog's starting mode and is the only one that uses a conflict mode.
   */
  APPLY_TO_ALL,
  ONE_BY_ONE
}
