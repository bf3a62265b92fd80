package t3.utils.export.dialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

import app.utils.NameValueOption;
import t3.utils.gui.ExportOption;
import t3.utils.widgets.DisplayDpi;

/**
 * A tool option with a value (e.g. {@code --oplogLimit <timestamp>}): a check box for the flag and a text field for
 * the value, which a validator checks.
 */
public class ButtonPanel extends ExportOption {

	boolean selected;
	Button checkbox;
	private Text valueText;
	private String value = "";
	/**
	 * A disabled option gives no validation problem, whatever its value.
	 */
	private boolean enabled = true;
	/**
	 * By default every value is valid.
	 */
	private Function<String, String> validator = value -> "";
	private final List<SelectionListener> listeners = new ArrayList<>();
	private final List<ModifyListener> modifyListeners = new ArrayList<>();

	public ButtonPanel(String flag, String label, String description, boolean selected) {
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
		// Before createControl, only the state is kept, and createControl applies it. markDirty
		// needs both controls, which are created together.
		if (!DisplayDpi.isDisposed(checkbox)) {
			checkbox.setSelection(selected);
			markDirty();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!DisplayDpi.isDisposed(checkbox)) {
			checkbox.setEnabled(enabled);
			markDirty();
		}
	}

	/**
	 * The validator gives the problem of a value, or an empty text when the value is valid.
	 */
	public void setValidator(Function<String, String> validator) {
		this.validator = validator;
	}

	public void addModifyListener(ModifyListener listener) {
		modifyListeners.add(listener);
		// The listeners are kept so that those added before createControl are attached there.
		if (!DisplayDpi.isDisposed(valueText)) {
			valueText.addModifyListener(listener);
		}
	}

	@Override
	public void addListener(SelectionListener listener) {
		listeners.add(listener);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		if (!DisplayDpi.isDisposed(valueText)) {
			valueText.setText(value);
		}
	}

	/**
	 * The problem of the value when the option is ticked and available, else an empty text.
	 */
	public String getValidationMessage() {
		// A value is checked only while the option is ticked and enabled, so an unticked option
		// with a bad value passes.
		return selected && enabled ? validator.apply(value) : "";
	}

	@Override
	public void createControl(Composite parent, boolean indented) {
		Composite row = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		row.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Indented options sit 20 pixels in.
		data.horizontalIndent = indented ? 20 : 0;
		row.setLayoutData(data);
		checkbox = new Button(row, SWT.CHECK);
		checkbox.setText(label);
		checkbox.setToolTipText(description);
		checkbox.setSelection(selected);
		checkbox.addSelectionListener(new FlagToggleListener(this));
		checkbox.addSelectionListener(new ButtonSelectionListener(this));
		valueText = new Text(row, SWT.BORDER);
		valueText.setText(value);
		valueText.setToolTipText(description);
		valueText.setLayoutData(new GridData(160, SWT.DEFAULT));
		// This is added before the stored listeners, so they see the updated value.
		valueText.addModifyListener(e -> value = valueText.getText());
		modifyListeners.forEach(valueText::addModifyListener);
		markDirty();
	}

	/**
	 * Brings the controls in line with the state: the value can be edited while the option is ticked and available.
	 */
	void markDirty() {
		checkbox.setEnabled(enabled);
		valueText.setEnabled(enabled && selected);
	}

	/**
	 * Tells the listeners that the user ticked or unticked the option.
	 */
	void fireAction() {
		// A selection event is built by hand, so that listeners get the checkbox as the widget.
		Event event = new Event();
		event.widget = checkbox;
		event.display = checkbox.getDisplay();
		SelectionEvent selection = new SelectionEvent(event);
		listeners.forEach(listener -> listener.widgetSelected(selection));
	}

	@Override
	public NameValueOption createOption() {
		// The value is passed trimmed, while getValue returns it as typed.
		return new NameValueOption(optionName, value.trim());
	}
}
