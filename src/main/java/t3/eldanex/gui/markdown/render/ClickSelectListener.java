package t3.eldanex.gui.markdown.render;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

/** Mouse listener that selects the full background run on double-click. */
class ClickSelectListener extends MouseAdapter {

    final StyledText text;

    final StyleRange[] ranges;

    /**
     * @param renderer the renderer that created the widget
     * @param text     the text widget that triggered the event
     * @param ranges   the styled ranges to inspect for selection targets
     */
    ClickSelectListener(MarkdownRenderer renderer, StyledText text, StyleRange[] ranges) {
        this.renderer = renderer;
        this.text = text;
        this.ranges = ranges;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        try {
            int offset = text.getOffsetAtPoint(new Point(event.x, event.y));
            for (StyleRange range : ranges) {
                // The end is exclusive, matching StyleRange start plus length.
                boolean inRange = offset >= range.start && offset < range.start + range.length;
                // Only ranges with a background are selection targets; the first match wins.
                if (range.background != null && inRange) {
                    text.setSelection(range.start, range.start + range.length);
                    return;
                }
            }
        } catch (IllegalArgumentException ignored) {
            // no character at the clicked point
        }
    }
    final MarkdownRenderer renderer;

}
