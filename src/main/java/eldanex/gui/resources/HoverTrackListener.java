/*
 * Gives a SelectableComposite a hover effect. Entering paints the themed hover colour unless the
 * owner is selected by its flag or its supplier, and leaving restores the normal colour through
 * updateBackground.
 */
package eldanex.gui.resources;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

import t3.utils.gui.ThemeColors;
import t3.utils.gui.theming.Theme;

class HoverTrackListener extends MouseTrackAdapter {
	final SelectableComposite owner;

	HoverTrackListener(SelectableComposite owner) {
		this.owner = owner;
	}

	public void mouseEnter(MouseEvent e) {
		if (!owner.selected && !owner.selectedSupplier.get()) {
			owner.setBackground(Theme.getColor("tab-non-selection-hover-background", ThemeColors.rgb(247, 247, 247)));
		}
	}

	public void mouseExit(MouseEvent e) {
		owner.updateBackground();
	}
}
