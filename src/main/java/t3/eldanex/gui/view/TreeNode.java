package t3.eldanex.gui.view;

import org.eclipse.swt.graphics.Color;

/**
 * A row of a view tree: its text, colour and tooltip.
 */
interface TreeNode {
    /**
     * The text shown for the row.
     */
    String getLabel();

    Color getForeground();

    String getTooltip();
}
