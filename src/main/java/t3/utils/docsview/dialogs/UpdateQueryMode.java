package t3.utils.docsview.dialogs;

/**
 * Where the update dialog's query starts from: every document, the collection view's search query, or the
 * selected documents.
 */
public enum UpdateQueryMode {
  /**
   * Starts with no filter, so the update reaches every document.
   */
  ALL,
  SEARCH_QUERY,
  SELECTION
}
