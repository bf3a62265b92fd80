package t3.eldanex.gui.markdown.render;

import org.eclipse.swt.widgets.Composite;

/**
 * Fluent builder for {@link MarkdownRenderer}.
 *
 * <p>Create instances via {@link MarkdownRenderer#forComposite(Composite)}
 * and configure optional rendering strategies before calling {@link #build()}.</p>
 *
 */
public class RendererBuilder {

    final Composite composite;
    /**
     * Left null when unset; the renderer then skips heading rendering.
     */
    BlockRenderer blockRenderer;
    /**
     * Left null when unset; the renderer falls back to a default read-only StyledText.
     */
    TextFactory textFactory;

    /**
     * @see MarkdownRenderer#forComposite(Composite)
     */
    RendererBuilder(Composite composite) {
        this.composite = composite;
    }

    /** Sets a custom renderer for heading blocks. */
    public RendererBuilder setBlockRenderer(BlockRenderer blockRenderer) {
        this.blockRenderer = blockRenderer;
        return this;
    }

    /** Sets a custom factory for paragraph text rendering. */
    public RendererBuilder setTextFactory(TextFactory textFactory) {
        this.textFactory = textFactory;
        return this;
    }

    /** Assembles and returns the configured {@link MarkdownRenderer}. */
    public MarkdownRenderer build() {
        return new MarkdownRenderer(this);
    }
}
