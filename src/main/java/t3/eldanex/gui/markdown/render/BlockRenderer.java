package t3.eldanex.gui.markdown.render;

import org.eclipse.swt.widgets.Composite;

/**
 * Renders block-level markdown constructs.
 *
 * <p>Implementations create SWT widgets inside the given parent composite.</p>
 *
 */
@FunctionalInterface
public interface BlockRenderer {

    /**
     * Renders a block into the given parent composite.
     *
     * @param parent the composite to create widgets in
     * @param text   the raw text content of the block
     */
    void render(Composite parent, String text);
}
