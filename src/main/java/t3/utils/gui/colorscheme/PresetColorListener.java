/*
 * Gives the clicked row the chosen preset, then refreshes the viewer.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu item handler that gives the row the picked preset colour.
 */
class PresetColorListener extends SelectionAdapter {

	final Object row;
	final ColorPreset color;
	final ColorEditingSupport owner;

	PresetColorListener(ColorEditingSupport owner, Object row, ColorPreset color) {
		this.owner = owner;
		this.row = row;
		this.color = color;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		((ColorRow) row).setOption(color);
		// The refresh covers the whole viewer, so the changed row shows its new colour.
		owner.owner.viewer.refresh();
	}
}
