/*
 * Connection selector for an ImportConnectionPage that labels each connection by its name and
 * falls back to a fixed placeholder label.
 */
package t3.utils.export.dialogs;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.pickers.ConnectionPickerListener;
import t3.utils.export.controls.ConnectionSelector;

class ConnectionLabelProvider extends ConnectionSelector {

	final ImportConnectionPage provider;

	ConnectionLabelProvider(ImportConnectionPage provider, Composite parent, ConnectionPickerListener listener, String prefName, String defValue) {
		super(parent, listener, prefName, defValue);
		this.provider = provider;
	}

	@Override
	public String formatConnectionName(String name, String val, String defVal) {
		// StringUtils.isBlank treats null, empty and whitespace-only names the same, so all three
		// show the placeholder; val and defVal are ignored.
		return StringUtils.isBlank(name)
				       ? "(unnamed connection)"
				       : name;
	}

}
