package t3.eldanex.gui.markdown.parse;

import java.util.Optional;

import eldanex.gui.BlockFactory;

/**
 * Text accumulator - collects lines into a paragraph.
 * 
 * 
 * <p>Used to group multiple lines separated by newlines into a single paragraph:</p>
 * <pre>
 * Line 1
 * Line 2
 * Line 3
 * -> Paragraph("Line 1\nLine 2\nLine 3")
 * </pre>
 * 
 */
public final class TextAccumulator {
    private final StringBuilder buffer = new StringBuilder();
    
    /**
     * Appends a line to the accumulator with newline separator.
     */
    public void append2(String line) {
        // Every line gets a trailing newline; take() trims it away again.
        buffer.append(line).append("\n");
    }
    
    /**
     * Checks if the buffer contains any non-blank content.
     */
    public boolean hasContent() {
        // Whitespace-only buffers count as empty so blank lines never produce a paragraph.
        return !buffer.isEmpty() && !buffer.toString().trim().isEmpty();
    }
    
    /**
     * Takes and clears the accumulated content as a block.
     * Returns empty if no meaningful content accumulated.
     */
    public Optional take() {
        // The buffer is cleared on both paths, so a blank take still resets state.
        if (!hasContent()) {
            buffer.setLength(0);
            return Optional.empty();
        }
        String content = buffer.toString().trim();
        buffer.setLength(0);
        return Optional.of(BlockFactory.textBlock(content));
    }
    
    /**
     * Clears the accumulated content without creating a block.
     */
    public void clear() {
        buffer.setLength(0);
    }
}
