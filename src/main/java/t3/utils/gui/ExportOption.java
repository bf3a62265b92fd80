package t3.utils.gui;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

import app.utils.NameValueOption;

/**
 * An option of a MongoDB tool's command line (e.g. mongorestore's {@code --drop}), shown as a check box with a label
 * and a tooltip. It is available when the tool and the task allow it; ticked and available, the tool gets it.
 */
public abstract class ExportOption {

	/**
	 * The option's flag, e.g. {@code --drop}.
	 */
	public final String key;
	/**
	 * key, item and optionName all hold the flag.
	 */
	protected final String item;
	protected final String optionName;
	protected final String label;
	protected final String description;

	protected ExportOption(String flag, String label, String description) {
		this.key = flag;
		this.item = flag;
		this.optionName = flag;
		this.label = label;
		this.description = description;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Whether the option can be used now.
	 */
	public boolean isAvailable() {
		// Always true here; subclasses may narrow this.
		return true;
	}

	public abstract boolean isSelected();

	public abstract void setSelected(boolean selected);

	/**
	 * The same as isSelected().
	 */
	public boolean isChecked() {
		return isSelected();
	}

	public abstract void setEnabled(boolean enabled);

	/**
	 * Adds the option's controls to the parent; {@code indented} sets them off to the right.
	 */
	public abstract void createControl(Composite parent, boolean indented);

	/**
	 * The listener is told when the user ticks or unticks the option.
	 */
	public abstract void addListener(SelectionListener listener);

	/**
	 * The option as the tool gets it.
	 */
	public NameValueOption getOption() {
		// Builds a new option on every call.
		return createOption();
	}

	public abstract NameValueOption createOption();
}
