package t3.eldanex.gui.geo;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the geo options when another 2dsphere version is chosen.
 */
class SphereVersionSelectionListener extends SelectionAdapter {

	final GeoOptionsPanel panel;

	SphereVersionSelectionListener(GeoOptionsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Each selection writes the panel's values to the model at once, not only when the dialog
		// closes.
		panel.saveToModel();
	}
}
