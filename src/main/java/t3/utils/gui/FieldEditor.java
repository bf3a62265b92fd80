/*
 * Builds one form row for a property, choosing the control by the property's type: a check box
 * spanning both columns for Boolean, or else a label plus a read-only combo for enums or a
 * bordered text, masked for EncryptedPassword. load reads the property through the model supplier
 * and fills the control, remembering the value it showed. getValue turns the control back into a
 * typed value, and commit writes it. The supplier is asked again on each load and commit, so the
 * editor follows whatever model object it currently returns.
 */
package t3.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.PropertyDescriptor;
import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.widgets.GridDataBuilder;

/**
 * A labelled control in a two-column form that edits one property of a model: a text for strings, numbers and
 * passwords, a combo for enums and a check box for booleans. {@link #load()} shows the model's value and
 * {@link #commit()} writes the control's value back, throwing when the property rejects it.
 */
public class FieldEditor {

	/**
	 * Makes the editor of a property in a form.
	 */
	public interface Factory {
		FieldEditor create(Composite form, PropertyDescriptor descriptor, Supplier<?> model);
	}

	private final PropertyDescriptor descriptor;
	private final Supplier<?> model;
	private final Label label;
	private final Control control;
	/**
	 * The value last loaded, compared with the text later so that an unchanged password keeps its
	 * original object.
	 */
	private Object shownValue;

	public FieldEditor(Composite form, PropertyDescriptor descriptor, Supplier<?> model) {
		this.descriptor = descriptor;
		this.model = model;
		Class<?> type = descriptor.getType();
		if (type == Boolean.class) {
			// A Boolean row has no separate label; the check box carries the text itself.
			label = null;
			Button check = new Button(form, SWT.CHECK);
			check.setText(descriptor.getLabel());
			check.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
			control = check;
		} else {
			label = new Label(form, SWT.NONE);
			label.setText(descriptor.getLabel());
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			if (type.isEnum()) {
				Combo combo = new Combo(form, SWT.READ_ONLY);
				// Items are added in declaration order, so the item index equals the ordinal: load
				// selects by ordinal and getValue looks up getEnumConstants by index.
				for (Object constant : type.getEnumConstants()) {
					combo.add(constant.toString());
				}
				control = combo;
			} else {
				control = new Text(form, SWT.BORDER | (type == EncryptedPassword.class ? SWT.PASSWORD : SWT.NONE));
			}
			control.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		}
		// Filling the control here means a new editor shows the model's current value at once.
		load();
	}

	public Control getControl() {
		return control;
	}

	public void load() {
		Object value = descriptor.read(model.get());
		shownValue = value;
		Class<?> type = descriptor.getType();
		// The control's class picks the branch; the type is needed only to tell a password text
		// from a plain one.
		if (control instanceof Button) {
			((Button) control).setSelection(Boolean.TRUE.equals(value));
		} else if (control instanceof Combo) {
			((Combo) control).select(value == null ? -1 : ((Enum<?>) value).ordinal());
		} else if (type == EncryptedPassword.class) {
			((Text) control).setText(value == null ? "" : ((EncryptedPassword) value).decrypt());
		} else {
			((Text) control).setText(value == null ? "" : value.toString());
		}
	}

	public Object getValue() {
		Class<?> type = descriptor.getType();
		if (control instanceof Button) {
			return ((Button) control).getSelection();
		}
		if (control instanceof Combo) {
			int index = ((Combo) control).getSelectionIndex();
			// No selection, index -1, gives null rather than an exception.
			return index < 0 ? null : type.getEnumConstants()[index];
		}
		String text = ((Text) control).getText();
		if (type == EncryptedPassword.class) {
			// If the loaded password decrypts to "abc" and the field still reads "abc", the same
			// object is returned; typing "abd" gives EncryptedPassword.of("abd").
			boolean unchanged = shownValue != null && text.equals(((EncryptedPassword) shownValue).decrypt());
			return unchanged ? shownValue : EncryptedPassword.of(text);
		}
		// Integer text is trimmed, so " 42 " gives 42, while "" or "4x" throw with the label in
		// the message; any type not handled above or here gets the raw text.
		if (type == Integer.class) {
			try {
				return Integer.valueOf(text.trim());
			} catch (NumberFormatException e) {
				throw new RuntimeException(descriptor.getLabel() + " must be a number.");
			}
		}
		return text;
	}

	public String getText() {
		return control instanceof Text ? ((Text) control).getText() : "";
	}

	/**
	 * A text that is not a number throws inside getValue, before write is called, so the model
	 * keeps its old value.
	 */
	public void commit() {
		descriptor.write(model.get(), getValue());
	}

	/**
	 * Always false for editors that are not check boxes.
	 */
	public boolean isChecked() {
		return control instanceof Button && ((Button) control).getSelection();
	}

	public void setEnabled(boolean enabled) {
		control.setEnabled(enabled);
		if (label != null) {
			label.setEnabled(enabled);
		}
	}

	/**
	 * Setting exclude makes a hidden row give up its grid cells as well; this takes effect at the
	 * parent's next layout.
	 */
	public void setVisible(boolean visible) {
		control.setVisible(visible);
		((GridData) control.getLayoutData()).exclude = !visible;
		if (label != null) {
			label.setVisible(visible);
			((GridData) label.getLayoutData()).exclude = !visible;
		}
	}

	public void addChangeListener(Runnable listener) {
		// Text editors hear Modify, which fires on each keystroke and also when load sets the
		// text; check boxes and combos hear Selection.
		control.addListener(control instanceof Text ? SWT.Modify : SWT.Selection, e -> listener.run());
	}
}
