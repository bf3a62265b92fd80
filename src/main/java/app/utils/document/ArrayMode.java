package app.utils.document;

/**
 * How PathTreeBuilder turns numbered path segments ("a.0", "a.1") into arrays.
 */
public enum ArrayMode {
    /** numbered segments stay plain keys */
    DO_NOT_DETECT,
    /** elements in index order, empty ones left out */
    REMOVE_EMPTY,
    /** elements in index order, gaps closed */
    SQUASH,
    /** elements at their exact index, gaps filled with nulls */
    EXACT
}
