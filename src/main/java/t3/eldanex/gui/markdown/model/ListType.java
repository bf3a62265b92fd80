/*
 * List kinds: LineParser tags dash or star bullets UNORDERED, numbered items ORDERED.
 */
package t3.eldanex.gui.markdown.model;

public enum ListType {
    UNORDERED,
    ORDERED
}
