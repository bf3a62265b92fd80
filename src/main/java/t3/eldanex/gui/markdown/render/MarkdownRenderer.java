/*
 * Turns a markdown string into SWT widgets: the document parser yields heading and text blocks,
 * headings go to the optional BlockRenderer, and each text block becomes one StyledText whose text
 * and style ranges StyleMapper computes. The renderer owns every Font it creates; they are tracked
 * in one list and disposed either by an explicit dispose() call or when the builder's composite is
 * disposed. The constructor reads the composite and the optional strategies from a
 * RendererBuilder. A paragraph that directly follows a heading gets extra top indent, so render()
 * carries the previous block while it walks the blocks in order.
 */
package t3.eldanex.gui.markdown.render;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import eldanex.gui.Theme2;
import eldanex.gui.MarkdownDocumentParser;
import t3.eldanex.gui.markdown.model.Block;
import t3.eldanex.gui.markdown.model.HeadingBlock;
import t3.eldanex.gui.markdown.model.TextBlock;
import t3.utils.widgets.GridDataBuilder;

/**
 * Orchestrates markdown rendering by delegating to block/text sub-renderers.
 *
 * <p>Usage:
 * <pre>{@code
 * MarkdownRenderer renderer = MarkdownRenderer.forComposite(parent)
 *     .setBlockRenderer(blockRenderer)
 *     .setTextFactory(textFactory)
 *     .build();
 * renderer.render(parent, markdown);
 * }</pre>
 * </p>
 *
 */
public class MarkdownRenderer {

    private final MarkdownDocumentParser parser;
    private final BlockRenderer blockRenderer;
    private final TextFactory textFactory;
    private final StyleMapper styleMapper;
    private final ColorSelectionListener styleMap;
    private final List<Font> disposables;
    /**
     * Normal-weight copy of the composite's font, used for default paragraph widgets.
     */
    private final Font defaultFont;

    /**
     * @param builder the configured builder
     * @see #forComposite(Composite)
     */
    MarkdownRenderer(RendererBuilder builder) {
        this.blockRenderer = builder.blockRenderer;
        this.textFactory = builder.textFactory;
        // Must be set before the first createFont call below, since createFont adds each new font
        // to this list.
        this.disposables = new ArrayList<>();
        // Ties font cleanup to the composite's lifetime; a later explicit dispose() does no harm
        // because the list is cleared.
        builder.composite.addDisposeListener(event -> dispose());
        // Only the first FontData entry serves as the template for every derived font.
        FontData baseFontData = builder.composite.getFont().getFontData()[0];
        this.defaultFont = createFont(builder.composite, baseFontData, 0, SWT.NONE);
        this.parser = new MarkdownDocumentParser();
        // Derived fonts grow by 6, 4 and 2 points, all bold; for a 10-point base that gives 16, 14
        // and 12 points.
        Font baseFont = createFont(builder.composite, baseFontData, 6, SWT.BOLD);
        Font boldFont = createFont(builder.composite, baseFontData, 4, SWT.BOLD);
        Font codeFont = createFont(builder.composite, baseFontData, 2, SWT.BOLD);
        this.styleMap = ColorSelectionListener.builder()
                .setBaseFont(baseFont)
                .setBoldFont(boldFont)
                .setCodeFont(codeFont)
                .setColors(Theme2.TEXT_COLOR, Theme2.BACKGROUND_COLOR)
                .build();
        // StyleMapper throws on a null argument, so the style map has to be built first.
        this.styleMapper = new StyleMapper(styleMap);
    }

    // ── static factory & builder ────────────────────────────────────────────

    /**
     * Creates a new builder for the given composite.
     *
     * @param composite the parent composite for rendered widgets
     * @return a new builder
     */
    public static RendererBuilder forComposite(Composite composite) {
        return new RendererBuilder(composite);
    }

    /**
     * Renders markdown into the given parent composite.
     *
     * @param parent  the composite to create widgets in
     * @param markdown the markdown text
     */
    public void render(Composite parent, String markdown) {
        List<Block> blocks = parser.parse(markdown);
        // Null before the first block, so the first paragraph never gets the after-heading indent.
        Block previousBlock = null;
        for (Block block : blocks) {
            renderSegment(parent, block, previousBlock);
            previousBlock = block;
        }
    }

    /** Disposes all fonts created by this renderer. */
    public void dispose() {
        // Skips null or already disposed fonts, then clears the list so a repeated call does
        // nothing.
        for (Font font : disposables) {
            if (font != null && !font.isDisposed()) {
                font.dispose();
            }
        }
        disposables.clear();
    }

    // ── private helpers ─────────────────────────────────────────────────────

    private void renderSegment(Composite parent, Block block, Block previousBlock) {
        // Only the immediately preceding block counts; a heading two blocks back gives no indent.
        boolean afterHeading = previousBlock instanceof HeadingBlock;
        if (block instanceof HeadingBlock heading) {
            renderHeading(parent, heading);
        } else if (block instanceof TextBlock) {
            renderParagraph(parent, (TextBlock) block, afterHeading);
        }
    }

    private void renderHeading(Composite parent, HeadingBlock block) {
        // Without a BlockRenderer a heading produces no widget and its text is not shown.
        if (blockRenderer != null) {
            blockRenderer.render(parent, block.text());
        }
    }

    private void renderParagraph(Composite parent, TextBlock block, boolean afterHeading) {
        EditorSupportBase styledText = styleMapper.toStyledText(block);
        String text = styledText.text();
        // A custom TextFactory may supply its own layout data, hence the GridData check below.
        StyledText widget = createText(parent, text);
        if (afterHeading) {
            Object layoutData = widget.getLayoutData();
            if (layoutData instanceof GridData) {
                ((GridData) layoutData).verticalIndent = 4;
            }
        }
        StyleRange[] ranges = styledText.styleRanges();
        // Redraw is paused so text and ranges appear together; setText comes first because the
        // ranges index into that text, and finally restores redraw even on failure.
        widget.setRedraw(false);
        try {
            widget.setText(text);
            widget.setLineSpacing(4);
            widget.setStyleRanges(ranges);
        } finally {
            widget.setRedraw(true);
        }
        // The listener holds this same ranges array, so double-click selection matches the styles
        // applied here.
        addClickHandler(widget, ranges);
    }

    private void addClickHandler(StyledText text, StyleRange[] ranges) {
        text.addMouseListener(new ClickSelectListener(this, text, ranges));
    }

    private StyledText createText(Composite parent, String text) {
        if (textFactory != null) {
            return textFactory.render(parent, text);
        }
        // The default widget starts empty; renderParagraph fills it with setText afterwards.
        return createDefaultText(parent);
    }
    private StyledText createDefaultText(Composite parent) {
        StyledText text = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
        text.setLayoutData(
                GridDataBuilder.create()
                        .align(4, 4)
                        .grab(true, false)
                        .build());
        text.setBackground(parent.getBackground());
        // Removing the caret suits the read-only widget; it grabs horizontal space only.
        text.setCaret(null);
        text.setFont(defaultFont);
        return text;
    }

    private Font createFont(Composite parent, FontData baseFD, int deltaSize, int fontStyle) {
        // Height is the base height plus deltaSize, e.g. 10 + 6 = 16; every font is registered for
        // disposal before it is returned.
        Font font = new Font(parent.getDisplay(), baseFD.getName(), baseFD.getHeight() + deltaSize, fontStyle);
        disposables.add(font);
        return font;
    }
}
