package t3.eldanex.gui.markdown.model;

import eldanex.gui.ParseResult;

@FunctionalInterface
public interface InlineParser {
    /**
     * Try to parse inline formatting starting at position in text.
     * @param text The input text
     * @param startPosition The starting position to check
     * @param currentRenderedOffset The current position in the rendered output (used as the span's start)
     * @return the parse result; failed if no span of this type starts at the position
     */
    ParseResult tryParse(String text, int startPosition, int currentRenderedOffset);
}
