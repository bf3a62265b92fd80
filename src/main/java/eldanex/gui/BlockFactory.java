/*
 * Pairs a paragraph's raw text with what the markdown parser makes of it.
 */
package eldanex.gui;

import t3.eldanex.gui.markdown.model.TextBlock;
import t3.eldanex.gui.markdown.parse.MarkdownParser;

/**
 * Makes markdown paragraph blocks from their raw text.
 */
public final class BlockFactory {

    /**
     * A single parser serves every call to textBlock.
     */
    private static final MarkdownParser PARSER = new MarkdownParser();

    private BlockFactory() {
    }

    public static TextBlock textBlock(String content) {
        return new TextBlock(content, PARSER.parse(content));
    }
}
