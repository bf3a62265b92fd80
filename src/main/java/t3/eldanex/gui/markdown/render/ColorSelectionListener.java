package t3.eldanex.gui.markdown.render;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

import eldanex.gui.TextSpan;
import t3.eldanex.gui.markdown.model.HeadingLevel;

/**
 * The fonts and colours of rendered markdown, and the style ranges they give inline spans and heading lines.
 */
public class ColorSelectionListener {

    private final Font baseFont;
    private final Font boldFont;
    private final Font codeFont;
    private final Color textColor;
    private final Color backgroundColor;

    /**
     * Takes the builder's values as they are now; later changes to the builder do not reach this
     * object.
     */
    ColorSelectionListener(StyleBuilder builder) {
        this.baseFont = builder.baseFont;
        this.boldFont = builder.boldFont;
        this.codeFont = builder.codeFont;
        this.textColor = builder.textColor;
        this.backgroundColor = builder.backgroundColor;
    }

    public static StyleBuilder builder() {
        return new StyleBuilder();
    }

    /**
     * The range styling a span at the given offset; null for plain text.
     */
    public StyleRange spanRange(TextSpan span, int baseOffset) {
        // Unstyled or empty spans give no range, so callers must skip nulls.
        if (span.style() == null || span.text().isEmpty()) {
            return null;
        }
        StyleRange range = new StyleRange();
        // Span offsets count from the paragraph start. A span at 3 in a paragraph at offset 100
        // starts at 103.
        range.start = baseOffset + span.start();
        range.length = span.text().length();
        // A style not listed here still gets a range, with no attributes set.
        switch (span.style()) {
            // Only the font style is set, so the widget's own font stays.
            case BOLD -> range.fontStyle = SWT.BOLD;
            case ITALIC -> range.fontStyle = SWT.ITALIC;
            case BOLD_ITALIC -> range.fontStyle = SWT.BOLD | SWT.ITALIC;
            // Inline code changes colours only, not the font or its style.
            case INLINE_CODE -> {
                range.foreground = textColor;
                range.background = backgroundColor;
            }
        }
        return range;
    }

    /**
     * The range giving a heading line its font: the largest for level 1.
     */
    public StyleRange headingRange(HeadingLevel level, int offset, int length) {
        StyleRange range = new StyleRange();
        range.start = offset;
        range.length = length;
        // This switch has no default, so a new heading level must be added here before the code
        // compiles.
        range.font = switch (level) {
            case H1 -> baseFont;
            case H2 -> boldFont;
            case H3 -> codeFont;
        };
        return range;
    }
}
