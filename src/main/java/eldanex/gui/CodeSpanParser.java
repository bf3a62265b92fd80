package eldanex.gui;

import t3.eldanex.gui.markdown.model.InlineStyle;
import eldanex.gui.ParseResult;
import eldanex.gui.TextSpan;

/**
 * Parses inline code spans (backticks).
 * 
 * <p>Inline code: {@code `code`} → span styled as {@link InlineStyle#INLINE_CODE}</p>
 * 
 */
public final class CodeSpanParser {
    private static final char CODE_MARKER = '`';

    /**
     * Try to parse inline code starting at current position.
     *
     * @param text The full text being parsed
     * @param startPos The position of the opening backtick
     * @param currentOffset The current rendered output offset (for positioning)
     * @return ParseResult with the inline code span, or a failed result
     */
    public ParseResult tryParse(String text, int startPos, int currentOffset) {
        if (!isCodeStart(text, startPos)) {
            return ParseResult.failed(startPos);
        }
        
        // The first later backtick closes the span; nested or doubled backticks are not supported,
        // and "``" yields empty code.
        int closingPos = text.indexOf(CODE_MARKER, startPos + 1);
        // Covers indexOf returning -1 for an unclosed backtick.
        if (closingPos <= startPos) {
            return ParseResult.failed(startPos);
        }
        
        String content = text.substring(startPos + 1, closingPos);
        TextSpan span = TextSpan.styled(content, currentOffset, InlineStyle.INLINE_CODE);
        return ParseResult.success(span, closingPos + 1);
    }

    /**
     * Check if position is start of inline code (backtick).
     */
    public boolean isCodeStart(String text, int pos) {
        // Negative positions are rejected explicitly because charAt would throw.
        if (pos < 0) return false;
        return pos < text.length() && text.charAt(pos) == CODE_MARKER;
    }
}
