package eldanex.gui;

import t3.eldanex.gui.markdown.model.InlineStyle;
import eldanex.gui.ParseResult;
import eldanex.gui.TextSpan;

/**
 * Parses italic (single asterisk) formatting spans.
 */
public final class ItalicParser {
    private static final char ITALIC_MARKER = '*';

    /**
     * Try to parse italic formatting starting at current position.
     *
     * @param text The full text being parsed
     * @param startPos The position of the opening asterisk
     * @param currentOffset The current rendered output offset (for positioning)
     * @return ParseResult with the italic span, or a failed result
     */
    public ParseResult tryParse(String text, int startPos, int currentOffset) {
        if (!isItalicStart(text, startPos)) {
            return ParseResult.failed(startPos);
        }
        
        // Searching starts after the opener, so "**" never closes on itself.
        int closingPos = findClosing(text, startPos + 1);
        // Covers the -1 not-found case; an unclosed asterisk is left for the caller to emit as
        // text.
        if (closingPos <= startPos) {
            return ParseResult.failed(startPos);
        }
        
        String content = text.substring(startPos + 1, closingPos);
        TextSpan span = TextSpan.styled(content, currentOffset, InlineStyle.ITALIC);
        return ParseResult.success(span, closingPos + 1);
    }

    /**
     * Check if position is start of italic (single asterisk, not part of bold).
     */
    public boolean isItalicStart(String text, int pos) {
        if (pos >= text.length() || text.charAt(pos) != ITALIC_MARKER) {
            return false;
        }
        // Make sure it's not part of **
        if (pos > 0 && text.charAt(pos - 1) == ITALIC_MARKER) {
            return false;
        }
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ITALIC_MARKER) {
            return false;
        }
        return true;
    }

    private int findClosing(String text, int startSearch) {
        for (int i = startSearch; i < text.length(); i++) {
            // Skips asterisks that belong to a double marker, so "*a **b** c*" closes on the last
            // asterisk.
            if (text.charAt(i) == ITALIC_MARKER && !isDoubled(text, i)) {
                return i;
            }
        }
        return -1;
    }
    
    private boolean isDoubled(String text, int pos) {
        boolean nextIsStar = pos + 1 < text.length() && text.charAt(pos + 1) == ITALIC_MARKER;
        boolean prevIsStar = pos > 0 && text.charAt(pos - 1) == ITALIC_MARKER;
        return nextIsStar || prevIsStar;
    }
}
