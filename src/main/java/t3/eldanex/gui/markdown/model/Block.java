/*
 * Sealed block type exposing text; instanceof checks tell heading blocks from paragraph blocks.
 */
package t3.eldanex.gui.markdown.model;

public sealed interface Block permits HeadingBlock, TextBlock {
    String text();

    default boolean isHeading() {
        return this instanceof HeadingBlock;
    }

    default boolean isParagraph() {
        return this instanceof TextBlock;
    }
}
