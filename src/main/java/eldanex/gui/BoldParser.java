package eldanex.gui;

import t3.eldanex.gui.markdown.model.InlineStyle;
import eldanex.gui.ParseResult;
import eldanex.gui.TextSpan;

/**
 * Parses bold text spans delimited by {@code **}.
 *
 * <p>Delegated to by {@link t3.eldanex.gui.markdown.parse.MarkdownParser}
 * as part of the inline-formatting chain.</p>
 */

public final class BoldParser {

	/** The two-character bold marker. */
	private static final String BOLD_MARKER = "**";
    private static final int BOLD_MARKER_LENGTH = BOLD_MARKER.length();

    /**
     * Try to parse bold formatting starting at current position.
     *
     * @param text The full text being parsed
     * @param startPos The position of the opening **
     * @param currentOffset The current rendered output offset (for positioning)
     * @return ParseResult with the bold span, or a failed result
     */
    public ParseResult tryParse(String text, int startPos, int currentOffset) {
        if (!isBoldStart(text, startPos)) {
            return ParseResult.failed(startPos);
        }
        
        // Searching from after the opener means "****" closes at index 2 with empty content.
        int closingPos = text.indexOf(BOLD_MARKER, startPos + BOLD_MARKER_LENGTH);
        if (closingPos <= startPos) {
            return ParseResult.failed(startPos);
        }
        
        // Content is kept raw; italic or code markers inside bold are not parsed further.
        String content = text.substring(startPos + BOLD_MARKER_LENGTH, closingPos);
        TextSpan span = TextSpan.styled(content, currentOffset, InlineStyle.BOLD);
        return ParseResult.success(span, closingPos + BOLD_MARKER_LENGTH);
    }

    /**
     * Check if position is start of bold (** pattern).
     */
    public boolean isBoldStart(String text, int pos) {
        // Needs two characters left, which also guards charAt against running past the end.
        return pos < text.length() - 1 
            && text.charAt(pos) == '*' 
            && text.charAt(pos + 1) == '*';
    }
}
