/*
 * Highlights a target control while text is dragged over it. dragEnter paints the target and its
 * direct children in the theme's drop colors, and dragLeave repaints them in the colors of the
 * target's parent. The consumer is handed to DropTargetBase.
 */
package app.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.NonThemedWidget;
import t3.utils.gui.ThemeColors;
import t3.utils.gui.theming.ThemeUtils;

public class DropHighlightListener extends DropTargetBase {

    protected Control target;

    public DropHighlightListener(Control target, Consumer c) {
        super(c);
        this.target = target;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        // Only text drags trigger the highlight; dragLeave has no such check and resets the colors
        // for any data type.
        if ( ! TextTransfer.getInstance().isSupportedType(event.currentDataType)) return;

        if ( !target.isDisposed() ) {
            Color bg = ThemeColors.getDropHighlightBackground();
            Color fg = ThemeColors.getDropHighlightForeground();
            applyColors( target, bg, fg, true );
        }
    }

    @Override
    public void dragLeave(DropTargetEvent event) {
        if ( !target.isDisposed() ) {
            Color bg = target.getParent().getBackground();
            Color fg = target.getParent().getForeground();
            applyColors( target, bg, fg, true );
        }
    }

    protected void applyColors( Control control, Color bg, Color fg, boolean recursive ) {
        // Only Composite and Label controls take the colors; other widgets stay unchanged.
        if ( control instanceof Composite || control instanceof Label ) {
            control.setBackground( bg );
            control.setForeground( fg );
        }

        // Children are visited with recursive false, so painting reaches only one level below the
        // target.
        if ( recursive && control instanceof Composite ) {
            for (Control child : ((Composite) control).getChildren() ) {
                if ( (child.isDisposed()) ) { continue; }

                // When Platform.isMac() is true and a dark theme is active, NonThemedWidget
                // children keep their own colors.
                if ( Platform.isMac() && ThemeUtils.INSTANCE.isDarkTheme() && child instanceof NonThemedWidget ) {
                    continue;
                }
                applyColors(child, bg, fg, false);
            }
        }
    }

}
