/*
 * Shows a bare command-line flag as a check box. Its ticked and enabled state and its listeners
 * are kept in fields, so callers can set them before createControl builds the box, and the box
 * takes them on when it is made. After that each setter also updates the live box, and user clicks
 * flow back into the selected field. createOption passes the flag by name with no value.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.NameValueOption;
import t3.utils.widgets.DisplayDpi;

/**
 * A tool option that is a flag alone (e.g. {@code --drop}): a check box labelled with its text and flag.
 */
public class ActionBase extends ExportOption {

	private boolean selected;
	/**
	 * Starts true, so a box made before any setEnabled call is usable.
	 */
	private boolean enabled = true;
	private Button checkbox;
	/**
	 * Kept so that listeners added before createControl are still attached to the box once it
	 * exists.
	 */
	private final List<SelectionListener> listeners = new ArrayList<>();

	public ActionBase(String flag, String label, String description, boolean selected) {
		super(flag, label, description);
		this.selected = selected;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		if (!DisplayDpi.isDisposed(checkbox)) {
			checkbox.setSelection(selected);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!DisplayDpi.isDisposed(checkbox)) {
			checkbox.setEnabled(enabled);
		}
	}

	@Override
	public void createControl(Composite parent, boolean indented) {
		checkbox = new Button(parent, SWT.CHECK);
		checkbox.setText(label);
		checkbox.setToolTipText(description);
		checkbox.setSelection(selected);
		checkbox.setEnabled(enabled);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// An indented option is set 20 pixels in from the left of its cell.
		data.horizontalIndent = indented ? 20 : 0;
		checkbox.setLayoutData(data);
		// This is registered before the callers' listeners, so when they run, isSelected already
		// returns the new tick state.
		checkbox.addListener(SWT.Selection, e -> selected = checkbox.getSelection());
		listeners.forEach(checkbox::addSelectionListener);
	}

	@Override
	public void addListener(SelectionListener listener) {
		listeners.add(listener);
		if (!DisplayDpi.isDisposed(checkbox)) {
			checkbox.addSelectionListener(listener);
		}
	}

	@Override
	public NameValueOption createOption() {
		// Only the flag name is given; a ticked flag needs no value.
		return new NameValueOption(optionName);
	}
}
