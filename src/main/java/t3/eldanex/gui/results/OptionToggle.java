/*
 * Wraps an SWT check button and keeps a separate on/off flag that is read through
 * isOptionSelected. The button's selections go to a ResultSelectionListener given this toggle.
 */
package t3.eldanex.gui.results;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A check button for one on/off run option of the pipeline.
 */
class OptionToggle {

	final Button button;

	/**
	 * Kept apart from the button's own selection state; in this class only setOptionSelected
	 * changes it.
	 */
	private boolean optionSelected;

	OptionToggle(final Composite parent, final String text, final String toolTip) {
		button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.setToolTipText(toolTip);
		button.addSelectionListener(new ResultSelectionListener(this));
	}

	void setOptionSelected(final boolean selected) {
		optionSelected = selected;
	}

	boolean isOptionSelected() {
		return optionSelected;
	}
}
