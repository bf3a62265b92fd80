/*
 * Supplies text, colors, tooltips and highlighted styled text for document elements shown in a
 * JFace viewer. getText formats DocumentField values through the Formatter and truncates them,
 * turns a DocumentList into a count and passes strings through. getStyledText builds on getText
 * and lays a highlight style over the regex matches of the field's highlight pattern. In styled
 * mode, foreground comes from the current color scheme per field type, and a field's
 * ColorAttribute overrides that. One compiled Pattern is cached across calls and recompiled only
 * when the highlight text or the case flag changes.
 */
package utils.docsview;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import app.utils.Formatter;
import app.utils.NumberFormatter;
import app.utils.document.ColorAttribute;
import app.utils.document.DocumentField;
import app.utils.document.DocumentList;
import app.utils.document.FieldType;
import t3.utils.gui.SortMode;
import t3.utils.gui.ThemeColors;
import t3.utils.settings.colors.ColorScheme;

public class DocsLabelProvider extends ColumnLabelProvider
        implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

    /**
     * Limit passed to NumberFormatter.truncate for every DocumentField text returned by getText.
     */
    private static final int MAX_TEXT_LENGTH = 256;

    protected Display display;
    /**
     * When false, getForeground skips both the field-type color and the ColorAttribute and returns
     * the inherited color.
     */
    protected boolean styled;
    protected Formatter formatter;

    /**
     * These three fields form one cache for getStyledText: the last compiled pattern plus the
     * exact text and case flag it was compiled from. They must be updated together.
     */
    private Pattern highlightPattern;
    private boolean highlightCaseSensitive;
    private String highlightText;

    private final SortMode highlightStyler;

    public DocsLabelProvider(boolean styled, Formatter formatter) {
        this.styled = styled;
        this.formatter = formatter;
        // Style built from the theme's highlight foreground and background, used both for
        // whole-text and for per-match highlighting.
        this.highlightStyler = new SortMode(null,
                ThemeColors.getHighlightForeground(),
                ThemeColors.getHighlightBackground());
    }

    /**
     * Precedence when styled is on: the field's ColorAttribute, then the scheme color for its
     * field type, then the inherited foreground. Non-field elements and unstyled mode get the
     * inherited color only.
     */
    @Override
    public Color getForeground(Object element) {
        if (!(element instanceof DocumentField)) {
            return super.getForeground(element);
        }
        DocumentField f = ((DocumentField) element);
        Color c = super.getForeground(element);
        if (styled) {
            Color fieldColor = getFieldColor(f.getFieldType());
            if (fieldColor != null) {
                c = fieldColor;
            }
            // A ColorAttribute on the field wins even when a type color was found.
            return f.getAttribute(ColorAttribute.class)
                    .map(ColorAttribute::getColor)
                    .orElse(c);
        }
        return c;
    }

    @Override
    public Color getBackground(Object element) {
        return super.getBackground(element);
    }

    /**
     * Null and unrecognized element types give an empty string. For example, a DocumentList of
     * size 3 gives "3 documents".
     */
    @Override
    public String getText(Object element) {
        if (element == null) {
            return "";
        }
        if (element instanceof DocumentField) {
            DocumentField f = (DocumentField) element;
            return NumberFormatter.truncate(formatter.format(f), MAX_TEXT_LENGTH);
        }
        if (element instanceof DocumentList) {
            DocumentList list = (DocumentList) element;
            return list.size() + " documents";
        }
        if (element instanceof String) {
            return (String) element;
        }
        return "";
    }

    /**
     * Only ObjectId fields get a custom tooltip, and the formatter builds it from the raw value
     * rather than from the displayed text.
     */
    @Override
    public String getToolTipText(Object element) {
        if (!(element instanceof DocumentField)) {
            return super.getToolTipText(element);
        }
        DocumentField f = ((DocumentField) element);
        if (f.getFieldType() == FieldType.OBJECT_ID) {
            return formatter.formatToolTip(f.getValue());
        }
        return super.getToolTipText(element);
    }

    /**
     * A null field type returns null, so getForeground keeps its fallback color. Otherwise the
     * type's RGB from the current scheme's field colors is turned into a Color.
     */
    private Color getFieldColor(FieldType fieldType) {
        if (fieldType == null) {
            return null;
        }
        return ThemeColors.getColor(ColorScheme.getCurrent().getFieldColors().getColor(fieldType).getRGB());
    }

    /**
     * Accepts either a FieldHolder, whose field is unwrapped, or a DocumentField. Anything else,
     * or a field without a highlight, yields plain getText. With isHighlightAll the whole text is
     * styled; otherwise each regex match is styled.
     */
    public StyledString getStyledText(Object element) {
        DocumentField field = null;

        if (element instanceof FieldHolder) {
            field = ((FieldHolder) element).getField();
        } else if (element instanceof DocumentField) {
            field = (DocumentField) element;
        }

        StyledString result = new StyledString();
        if (field == null) {
            result.append(getText(element));
            return result;
        }
        if (!field.hasHighlight()) {
            result.append(getText(element));
            return result;
        }
        if (field.isHighlightAll()) {
            result.append(getText(element), highlightStyler);
            return result;
        }

        result.append(getText(element));
        String text = field.getHighlightPattern();
        // Matching runs on the same getText output that was appended above, so match offsets line
        // up with the styled string.
        String data = getText(element);
        // The compiled pattern is cached until the highlight text or case sensitivity changes.
        if (highlightPattern == null || field.isHighlightCaseSensitive() != highlightCaseSensitive ||
                !text.equals(highlightText)) {
            int flags = 0;
            if (!field.isHighlightCaseSensitive()) {
                flags |= Pattern.CASE_INSENSITIVE;
            }
            highlightCaseSensitive = field.isHighlightCaseSensitive();
            highlightText = text;
            // The highlight text is compiled as a regular expression, so invalid syntax throws
            // PatternSyntaxException here.
            highlightPattern = Pattern.compile(text, flags);
        }
        Matcher matcher = highlightPattern.matcher(data);
        // Matches are collected first and styled afterwards. For example, pattern "ab" on "xabyab"
        // gives starts 1 and 4, each with length 2.
        List<Integer> starts = new ArrayList<>();
        List<Integer> lengths = new ArrayList<>();
        while (matcher.find()) {
            starts.add(matcher.start());
            lengths.add(matcher.end() - matcher.start());
        }
        for (int i = 0; i < starts.size(); i++) {
            // Each style spans the matched length.
            result.setStyle(starts.get(i), lengths.get(i), highlightStyler);
        }
        return result;
    }
}
