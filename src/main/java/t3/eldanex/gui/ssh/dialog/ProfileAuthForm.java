package t3.eldanex.gui.ssh.dialog;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.credential.SshProfile;
import t3.utils.ssh.SshCredentialContainer;

/**
 * Subclass of {@link SshProfileForm} that notifies the owning dialog
 * when the authentication mode changes.
 */
class ProfileAuthForm extends SshProfileForm {

	final SshProfileDialog owner;

	ProfileAuthForm(SshProfileDialog owner, Composite parent, SshProfile profile, Set profileNames) {
		super(parent, profile, profileNames);
		this.owner = owner;
	}

	@Override
	protected void onAuthModeChanged(SshCredentialContainer.AUTH_MODE nextMode) {
		// The superclass handles the mode change first, so the owning dialog lays out against the
		// updated field state.
		super.onAuthModeChanged(nextMode);
		owner.updateLayout();
	}

	/**
	 * The key file editor is only enabled while the agent option is off
	 * and the profile uses private key authentication.
	 */
	@Override
	protected void updateControls() {
		super.updateControls();
		// Re-evaluated on every control refresh, so toggling the agent option or the auth mode
		// immediately enables or disables the key file field.
		keyFileEditor.setEnabled(!agentEditor.isChecked() && ((SshProfile) model).isPrivateKeyAuth());
	}
}
