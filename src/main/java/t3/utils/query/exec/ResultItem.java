/*
 * Common view over a single resolved value and a list of them.
 */
package t3.utils.query.exec;

interface ResultItem {
    Object get();

    boolean isCursor();

    boolean isRow();
}
