package t3.utils.gui.dialogs.preferences;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.preferences.pages.EditorTarget;
import t3.utils.gui.dialogs.settings.SettingsNavigator;

/**
 * Opens the preferences dialog on the page that holds the settings of an editor or results view.
 */
public final class EditorsDialog {

	private EditorsDialog() {
	}

	public static int open(Shell shell, EditorTarget target) {
		// Returns the dialog's return code, e.g. Window.OK when the user pressed OK.
		return SettingsNavigator.open(shell, target.getPage());
	}
}
