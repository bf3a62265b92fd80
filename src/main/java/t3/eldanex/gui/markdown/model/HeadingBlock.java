package t3.eldanex.gui.markdown.model;

/**
 * A markdown heading: its text without the hashes and its level.
 */
public record HeadingBlock(String text, HeadingLevel level) implements Block {
}
