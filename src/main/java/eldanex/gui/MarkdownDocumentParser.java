/*
 * Walks the text line by line, asking the heading parser about each line and collecting lines that
 * are neither headings nor blank in one text accumulator. A heading or a blank line first flushes
 * the accumulator into a paragraph block, and the end of the text flushes it once more.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import t3.eldanex.gui.markdown.model.Block;
import t3.eldanex.gui.markdown.model.HeadingBlock;
import t3.eldanex.gui.markdown.parse.HeadingParser;
import t3.eldanex.gui.markdown.parse.HeadingResult;
import t3.eldanex.gui.markdown.parse.TextAccumulator;

/**
 * Splits a markdown text into blocks: each heading line is a heading block, and the lines between headings and
 * blank lines form paragraphs.
 */
public final class MarkdownDocumentParser {

    private final HeadingParser headingParser = new HeadingParser();

    public List<Block> parse(String markdown) {
        List<Block> blocks = new ArrayList<>();
        // A null text gives an empty list rather than an exception.
        if (markdown == null) {
            return blocks;
        }
        TextAccumulator paragraph = new TextAccumulator();
        // The limit -1 keeps trailing empty strings, so "a\n" splits into "a" and "", and the
        // blank "" only flushes.
        for (String line : markdown.split("\n", -1)) {
            HeadingResult heading = headingParser.parseHeading(line);
            if (heading.isHeading()) {
                // Flushing before adding the heading keeps the pending paragraph ahead of the
                // heading in the list.
                paragraph.take().ifPresent(block -> blocks.add((Block) block));
                blocks.add(new HeadingBlock(heading.text(), heading.level()));
            } else if (line.isBlank()) {
                paragraph.take().ifPresent(block -> blocks.add((Block) block));
            } else {
                paragraph.append2(line);
            }
        }
        // Without this flush, a paragraph that runs to the end of the text would be dropped.
        paragraph.take().ifPresent(block -> blocks.add((Block) block));
        return blocks;
    }
}
