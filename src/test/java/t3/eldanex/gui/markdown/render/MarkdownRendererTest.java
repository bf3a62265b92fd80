/*
 * Renders a small Markdown document into a shell and checks the widgets created. The heading goes
 * to the supplied block renderer instead of becoming a widget. Each paragraph becomes a StyledText
 * with style ranges for bold and inline code and a GridData vertical indent.
 */
package t3.eldanex.gui.markdown.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MarkdownRendererTest {

    /**
     * A new shell is created for each test instance and disposed after the test, so only widgets
     * added by the render are counted.
     */
    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    @Test
    void paragraphsBecomeStyledTextAndHeadingsGoToTheBlockRenderer() {
        shell.setLayout(new GridLayout());
        List<String> headings = new ArrayList<>();
        // The block renderer only records heading text, so the two paragraphs are the shell's
        // children 0 and 1.
        MarkdownRenderer renderer = MarkdownRenderer.forComposite(shell).setBlockRenderer((parent, text) -> headings.add(text))
                .build();
        renderer.render(shell, "# Answer\nUse **find** with `{a: 1}`.\n\n- one");

        assertEquals(List.of("Answer"), headings);
        StyledText first = (StyledText) shell.getChildren()[0];
        assertEquals("Use find with {a: 1}.", first.getText());
        StyleRange[] ranges = first.getStyleRanges();
        assertEquals(SWT.BOLD, ranges[0].fontStyle);
        // With the asterisks removed, find starts at offset 4 of the rendered text.
        assertEquals(4, ranges[0].start);
        assertNotNull(ranges[1].background);
        // getText takes an inclusive end, so one is subtracted from start plus length.
        assertEquals("{a: 1}", first.getText(ranges[1].start, ranges[1].start + ranges[1].length - 1));
        StyledText second = (StyledText) shell.getChildren()[1];
        assertEquals("  • one", second.getText());
        // The paragraph after the heading gets a vertical indent of 4, while the list paragraph
        // after the blank line gets 0.
        assertEquals(4, ((GridData) first.getLayoutData()).verticalIndent);
        assertEquals(0, ((GridData) second.getLayoutData()).verticalIndent);
    }
}
