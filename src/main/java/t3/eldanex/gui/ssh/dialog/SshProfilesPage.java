/*
 * Builds a settings page that shows an SSH credential panel when the credential service yields a
 * manager, and otherwise a one-line notice instead; loading values refreshes that panel.
 */
package t3.eldanex.gui.ssh.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.ssh.credential.SshCredentialManager;
import t3.eldanex.gui.ssh.credential.SshCredentialService;
import t3.utils.gui.dialogs.settings.SettingsPanel;

/**
 * The preferences page of the SSH profiles: hosts the {@link SshCredentialPanel} over the credential store.
 */
public class SshProfilesPage extends SettingsPanel {

	private SshCredentialPanel profilesPanel;

	public SshProfilesPage(Composite parent) {
		super(parent);
	}

	@Override
	protected void createContents(Composite parent) {
		SshCredentialService.getInstance().ifPresentOrElse(
				manager -> profilesPanel = new SshCredentialPanel(parent, (SshCredentialManager) manager),
				() -> new Label(parent, SWT.NONE).setText("SSH profiles are not available."));
	}

	@Override
	protected void loadValues() {
		// Null when the service had no manager and only the notice label was created.
		if (profilesPanel != null) {
			profilesPanel.refresh();
		}
	}

	/**
	 * May be null for the same reason.
	 */
	public SshCredentialPanel getProfilesPanel() {
		return profilesPanel;
	}
}
