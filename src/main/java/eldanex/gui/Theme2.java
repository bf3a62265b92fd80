package eldanex.gui;

import org.eclipse.swt.graphics.Color;

/**
 * The colours of inline code in rendered markdown.
 */
public final class Theme2 {

    /**
     * Created once when the class loads and shared by every rendered code span.
     */
    public static final Color TEXT_COLOR = new Color(199, 37, 78);
    public static final Color BACKGROUND_COLOR = new Color(240, 240, 240);

    private Theme2() {
    }
}
