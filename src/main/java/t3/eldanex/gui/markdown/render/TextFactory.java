package t3.eldanex.gui.markdown.render;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates styled text widgets for paragraph rendering.
 *
 */
@FunctionalInterface
public interface TextFactory {

    /**
     * Creates styled text widgets inside the given parent composite.
     *
     * @param parent the composite to create widgets in
     * @param text   the text content
     * @return the created styled text widget
     */
    StyledText render(Composite parent, String text);
}
