/*
 * Defines the text, tooltip and styled text that a table row exposes to the column label
 * providers.
 */
package t3.eldanex.gui.script.model;

import org.eclipse.jface.viewers.StyledString;

public interface DisplayItem {

    String getDescription();

    String getDisplayName();

    String getTooltipText();

    StyledString getStyledText();
}
