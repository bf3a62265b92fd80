package eldanex.gui;

import t3.eldanex.gui.markdown.model.InlineStyle;

/**
 * A run of rendered markdown text: its text, its start in the rendered line and its inline style (null for
 * plain text).
 */
public record TextSpan(String text, int start, InlineStyle style) {

    /**
     * A span with no inline style; its style is null, so readers of style have to allow for that.
     */
    public static TextSpan plain(String text, int start) {
        return new TextSpan(text, start, null);
    }

    public static TextSpan styled(String text, int start, InlineStyle style) {
        return new TextSpan(text, start, style);
    }
}
