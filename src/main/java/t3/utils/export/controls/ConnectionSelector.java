package t3.utils.export.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import eldanex.gui.MainWindow;
import t3.utils.connman.ServerConnection;
import t3.utils.export.pickers.ConnectionPickerListener;
import t3.utils.settings.AppSettings;

/**
 * Shows the connection an import uses, with a button that takes the connection selected in the main window and one
 * that clears it. The name last taken is remembered under the preference key.
 */
public class ConnectionSelector extends Composite {

	private final ConnectionPickerListener listener;
	private final String prefName;
	private final String defValue;
	private final Label nameLabel;

	public ConnectionSelector(Composite parent, ConnectionPickerListener listener, String prefName, String defValue) {
		super(parent, SWT.NONE);
		this.listener = listener;
		this.prefName = prefName;
		this.defValue = defValue;
		setLayout(new GridLayout(3, false));
		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button useButton = new Button(this, SWT.PUSH);
		useButton.setText("Use Selected");
		useButton.addListener(SWT.Selection, e -> useSelected());
		Button clearButton = new Button(this, SWT.PUSH);
		clearButton.setText("Clear");
		clearButton.addListener(SWT.Selection, e -> clear());
		// With no name passed, the label shows the remembered name, or the default when nothing is
		// remembered.
		show(null);
	}

	/**
	 * The text shown: the connection's name, else the name remembered, else the default.
	 */
	public String formatConnectionName(String name, String val, String defVal) {
		if (name != null) {
			return name;
		}
		return val != null ? val : defVal;
	}

	private void useSelected() {
		// With no active connection, nothing changes and the listener is not told.
		ServerConnection connection = MainWindow.getInstance().getConnectionManager().getActiveConnection(true);
		if (connection == null) {
			return;
		}
		String name = connection.getServer().getDisplayName();
		// The name is stored before show, which reads the remembered name back from the
		// preferences.
		AppSettings.getInstance().set(prefName, name);
		show(name);
		listener.onConnectionFound();
	}

	/**
	 * The remembered name is kept, so the label falls back to it rather than to the default.
	 */
	private void clear() {
		show(null);
		listener.onConnectionCleared();
	}

	private void show(String name) {
		nameLabel.setText(formatConnectionName(name, AppSettings.getInstance().getPreferences().getString(prefName, null), defValue));
		layout();
	}
}
