/*
 * Span styles; the bold, italic and code-span parsers each assign one.
 */
package t3.eldanex.gui.markdown.model;

public enum InlineStyle {
    BOLD,
    ITALIC,
    BOLD_ITALIC,
    INLINE_CODE
}
