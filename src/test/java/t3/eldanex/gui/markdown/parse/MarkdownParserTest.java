/*
 * Checks MarkdownParser on single lines and MarkdownDocumentParser on whole documents. Markers are
 * removed from the text, and spans keep offsets into that text. Unclosed markers stay literal,
 * list items get a display prefix, and blank lines split paragraphs.
 */
package t3.eldanex.gui.markdown.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import org.junit.jupiter.api.Test;

import eldanex.gui.MarkdownDocumentParser;
import eldanex.gui.ParsedLine;
import eldanex.gui.TextSpan;
import t3.eldanex.gui.markdown.model.Block;
import t3.eldanex.gui.markdown.model.HeadingBlock;
import t3.eldanex.gui.markdown.model.InlineStyle;
import t3.eldanex.gui.markdown.model.TextBlock;

class MarkdownParserTest {

    private final MarkdownParser parser = new MarkdownParser();

    @Test
    void inlineSpansDropMarkersAndKeepRenderedOffsets() {
        // Spans cover the plain runs too, so the styled ones sit at indexes 1, 3 and 5. Offsets
        // count in the output text a b c*d* e: b starts at 2, c*d* at 4 and e at 9.
        ParsedLine line = parser.parseLine("a **b** `c*d*` *e*");
        assertEquals("a b c*d* e", line.text());
        List<TextSpan> spans = line.spans();
        assertEquals(new TextSpan("b", 2, InlineStyle.BOLD), spans.get(1));
        // Asterisks inside inline code stay as text instead of starting italics.
        assertEquals(new TextSpan("c*d*", 4, InlineStyle.INLINE_CODE), spans.get(3));
        assertEquals(new TextSpan("e", 9, InlineStyle.ITALIC), spans.get(5));
    }

    @Test
    void unclosedMarkerStaysLiteral() {
        // A lone asterisk with spaces around it and a backtick with no closing partner both come
        // through unchanged.
        assertEquals("2 * 3 = `6", parser.parseLine("2 * 3 = `6").text());
    }

    @Test
    void listItemsShowTheirDisplayPrefix() {
        // A dash bullet becomes two spaces and a dot, while a numbered item keeps its number after
        // the same indent.
        assertEquals("  • item", parser.parseLine("- item").text());
        assertEquals("  3. three", parser.parseLine("3. three").text());
    }

    @Test
    void documentSplitsIntoHeadingsAndParagraphs() {
        // Adjacent lines join into one TextBlock with one ParsedLine each, and the blank line
        // starts a new block. The bold markers in the second line are dropped.
        List<Block> blocks = new MarkdownDocumentParser().parse("## Title\nline one\n**line** two\n\nnext");
        assertEquals(3, blocks.size());
        assertEquals("Title", assertInstanceOf(HeadingBlock.class, blocks.get(0)).text());
        TextBlock first = assertInstanceOf(TextBlock.class, blocks.get(1));
        assertEquals(List.of("line one", "line two"), first.lines().stream().map(ParsedLine::text).toList());
        assertEquals("next", blocks.get(2).text());
    }
}
