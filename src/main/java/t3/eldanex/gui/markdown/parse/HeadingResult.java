package t3.eldanex.gui.markdown.parse;

import t3.eldanex.gui.markdown.model.HeadingLevel;

/**
 * The result of reading a line as a heading: its level and text, or none.
 */
public record HeadingResult(HeadingLevel level, String text) {

    /**
     * One shared instance stands for no heading. Test with isHeading, not by text.
     */
    private static final HeadingResult NONE = new HeadingResult(null, null);

    public static HeadingResult none() {
        return NONE;
    }

    public static HeadingResult of(HeadingLevel level, String text) {
        return new HeadingResult(level, text);
    }

    /**
     * Only the level decides; the text is not checked.
     */
    public boolean isHeading() {
        return level != null;
    }
}
