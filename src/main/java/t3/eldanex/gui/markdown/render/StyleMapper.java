/*
 * Converts a text block's parsed lines into one newline-joined string plus SWT style ranges whose
 * offsets point into that string.
 */
package t3.eldanex.gui.markdown.render;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;

import eldanex.gui.ParsedLine;
import t3.eldanex.gui.markdown.model.TextBlock;
import eldanex.gui.TextSpan;

public final class StyleMapper {
    private final ColorSelectionListener styleMap;

    public StyleMapper(ColorSelectionListener styleMap) {
        if (styleMap == null) {
            throw new IllegalArgumentException("StyleMapper cannot be null");
        }
        this.styleMap = styleMap;
    }

    public EditorSupportBase toStyledText(TextBlock block) {
        if (block == null) {
            throw new IllegalArgumentException("TextBlock cannot be null");
        }

        StringBuilder text = new StringBuilder();
        List<StyleRange> ranges = new ArrayList<>();
        int currentOffset = 0;

        List<ParsedLine> lines = block.lines();
        for (int i = 0; i < lines.size(); i++) {
            // Each line after the first is preceded by a newline that currentOffset counts; lines
            // "ab" and "cde" give "ab\ncde" with base offsets 0 and 3.
            if (i > 0) {
                text.append('\n');
                currentOffset++;
            }

            int baseOffset = currentOffset;
            ParsedLine line = lines.get(i);
            text.append(line.text());
            // Span offsets are relative to the line, so baseOffset shifts them into the joined
            // text.
            collectRanges(line, baseOffset, ranges);
            currentOffset += line.text().length();
        }

        // List.copyOf returns an unmodifiable list and rejects nulls, which is why collectRanges
        // skips null ranges.
        return new EditorSupportBase(text.toString(), List.copyOf(ranges));
    }

    private void collectRanges(ParsedLine line, int baseOffset, List<StyleRange> ranges) {
        for (TextSpan span : line.spans()) {
            StyleRange range = styleMap.spanRange(span, baseOffset);
            if (range != null) {
                ranges.add(range);
            }
        }
        // A heading line adds one more range spanning its whole text, placed after its span
        // ranges.
        if (line.isHeading() && line.headingLevel() != null) {
            StyleRange headingRange = styleMap.headingRange(line.headingLevel(), baseOffset, line.text().length());
            ranges.add(headingRange);
        }
    }

}
