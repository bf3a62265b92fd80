package t3.eldanex.gui.markdown.model;

import java.util.List;

import eldanex.gui.ParsedLine;

/**
 * A paragraph of markdown: its raw text and its parsed lines.
 */
public record TextBlock(String text, List<ParsedLine> lines) implements Block {
}
