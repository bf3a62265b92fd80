package t3.eldanex.gui.markdown.parse;

import java.util.ArrayList;
import java.util.List;

import eldanex.gui.ParseResult;
import eldanex.gui.ParsedLine;
import t3.eldanex.gui.markdown.model.InlineParser;
import eldanex.gui.TextSpan;
import eldanex.gui.BoldParser;
import eldanex.gui.CodeSpanParser;
import eldanex.gui.ItalicParser;

/**
 * Line-oriented markdown parser.
 *
 * <p>Splits input on {@code \n} and parses each line independently.
 * No multi-line block grouping.</p>
 *
 * <h3>Block detection (in priority order per line)</h3>
 * <ol>
 *   <li>Heading: {@code # }, {@code ## }, {@code ### }</li>
 *   <li>List item (bullet): {@code - } or {@code * }</li>
 *   <li>List item (ordered): {@code N. }</li>
 *   <li>Plain text: everything else</li>
 * </ol>
 *
 * <h3>Inline formatting</h3>
 * <p>Within each line, inline spans are parsed by the {@code InlineParser} chain:</p>
 * <ol>
 *   <li>Inline code: backticks.</li>
 *   <li>Bold: {@code **text**}</li>
 *   <li>Italic: {@code *text*}</li>
 * </ol>
 *
 * @see LineParser
 * @see HeadingParser
 * @see ParsedLine
 */

public final class MarkdownParser {

    private final HeadingParser headingParser;
    private final LineParser lineParser;
    private final List<InlineParser> inlineParsers;

    public MarkdownParser() {
        this.headingParser = new HeadingParser();
        this.lineParser = new LineParser();

        var codeSpanParser = new CodeSpanParser();
        InlineParser codeParser = (text, startPos, offset) ->
                codeSpanParser.tryParse(text, startPos, offset);

        var boldParser = new BoldParser();
        InlineParser boldParserFn = (text, startPos, offset) ->
                boldParser.tryParse(text, startPos, offset);

        var italicParser = new ItalicParser();
        InlineParser italicParserFn = (text, startPos, offset) ->
                italicParser.tryParse(text, startPos, offset);

        // Order matters: code is tried first so asterisks inside backticks stay literal, and bold
        // before italic so a double asterisk is never read as two italic markers.
        this.inlineParsers = List.of(codeParser, boldParserFn, italicParserFn);
    }

    // ─── Public API ───────────────────────────────────────────────────────────

    /**
     * Parses a single line of markdown text.
     *
     * @param line the line to parse (no trailing newline expected)
     * @return the parsed line, never null
     */

    
    public ParsedLine parseLine(String line) {
        // Null and empty both yield an empty normal line, so callers never receive null.
        if (line == null || line.isEmpty()) {
            return ParsedLine.normal("", List.of());
        }

        // 1. Heading — # / ## / ###
        HeadingResult hr = headingParser.parseHeading(line);
        // Headings are checked before lists, so a line like "# - x" is a heading whose text is "-
        // x".
        if (hr.isHeading()) {
            List<TextSpan> spans = parseInline(hr.text());
            return ParsedLine.heading(joinText(spans), spans, hr.level());
        }

        // 2. List item — bullet (- ) or ordered (N. )
        ListItemResult result = lineParser.parseLine(line);
        if (result.isListItem()) {
            List<TextSpan> spans = parseInline(result.text());
            return ParsedLine.listItem(joinText(spans), spans, result.listType());
        }

        // 3. Plain text
        List<TextSpan> spans = parseInline(line);
        return ParsedLine.normal(joinText(spans), spans);
    }

    /**
     * Parses an array of lines independently.
     *
     * @param lines the lines to parse
     * @return list of parsed lines, one per input line
     */

    
    public List<ParsedLine> parseLines(String[] lines) {
        List<ParsedLine> result = new ArrayList<>(lines.length);
        for (String line : lines) {
            result.add(parseLine(line));
        }
        return result;
    }

    /**
     * Parses a full markdown string by splitting on {@code \n} and
     * parsing each line independently.
     *
     * @param markdown the input markdown
     * @return list of parsed lines, in order
     */

    
    public List<ParsedLine> parse(String markdown) {
        if (markdown == null || markdown.isEmpty()) {
            return List.of();
        }

        // The limit of -1 keeps trailing empty strings, so "a\n" yields two lines and blank lines
        // survive as empty normal lines.
        return parseLines(markdown.split("\n", -1));
    }

    // ─── Inline parsing ───────────────────────────────────────────────────────

    private List<TextSpan> parseInline(String formattedText) {
        List<TextSpan> spans = new ArrayList<>();
        StringBuilder currentText = new StringBuilder();
        // Counts characters of rendered output, which is shorter than the source once markers are
        // dropped; it becomes each span's start.
        int currentLength = 0;
        int pos = 0;

        while (pos < formattedText.length()) {
            ParseResult inline = findInline(formattedText, pos, currentLength);
            if (inline.isSuccess()) {
                // Pending plain text must be flushed before the styled span so span order matches
                // output order.
                flushText(spans, currentText, currentLength);
                spans.add(inline.span());
                currentLength += inline.span().text().length();
                pos = inline.nextPosition();
            } else {
                // No parser matched here, so the character is kept literally, including an
                // unmatched marker.
                currentText.append(formattedText.charAt(pos));
                currentLength++;
                pos++;
            }
        }

        flushText(spans, currentText, currentLength);
        return spans;
    }

    private ParseResult findInline(String text, int pos, int currentLength) {
        for (InlineParser parser : inlineParsers) {
            ParseResult result = parser.tryParse(text, pos, currentLength);
            if (result.isSuccess()) {
                return result;
            }
        }
        // Failed result when every parser in the chain declines this position.
        return ParseResult.failed(pos);
    }

    private void flushText(List<TextSpan> spans, StringBuilder currentText, int currentLength) {
        if (!currentText.isEmpty()) {
            // Plain text ends at the current offset, so its start is the offset minus its length;
            // e.g. offset 7 with "abc" buffered starts at 4.
            int startPos = currentLength - currentText.length();
            spans.add(TextSpan.plain(currentText.toString(), startPos));
            currentText.setLength(0);
        }
    }

    /**
     * Rebuilds the display text from spans, so it excludes markup markers and always matches the
     * span offsets.
     */
    private String joinText(List<TextSpan> spans) {
        StringBuilder sb = new StringBuilder();
        for (TextSpan span : spans) {
            sb.append(span.text());
        }
        return sb.toString();
    }
}
