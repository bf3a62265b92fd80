package t3.eldanex.gui.markdown.render;

import java.util.List;

import org.eclipse.swt.custom.StyleRange;

/**
 * A paragraph's display text with the style ranges to apply to it.
 */
public record EditorSupportBase(String text, List<StyleRange> ranges) {

    public StyleRange[] styleRanges() {
        // Returns a new array on each call, in the list's order.
        return ranges.toArray(new StyleRange[0]);
    }
}
