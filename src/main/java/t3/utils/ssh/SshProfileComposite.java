/*
 * Form for SSH credentials with a profile combo: its first entry is a placeholder for unsaved
 * input, followed by the profiles stored in the credential manager. Picking a profile copies its
 * values into the shared model and refreshes the fields. Every edit re-runs updateButtonState,
 * which switches the combo back to the placeholder and decides whether saving is allowed. Saving
 * asks for a name, creates or updates the stored profile, rebuilds the list and selects the saved
 * profile. The model and input fields come from the superclass, and the model must be an
 * SshCredentialWrapper.
 */
package t3.utils.ssh;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.ssh.dialog.ProfileTable;
import t3.eldanex.gui.ssh.dialog.SaveSshProfileDialog;
import t3.eldanex.gui.credential.SshCredentialView;
import t3.eldanex.gui.credential.SshCredentialWrapper;
import t3.eldanex.gui.credential.SshProfile;
import t3.eldanex.gui.ssh.credential.SshCredentialManager;
import t3.utils.connman.server.ServerAddress;
import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.gui.LabeledCombo;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.DisplayDpi;

public class SshProfileComposite extends AbstractProfileComposite {
	/**
	 * Placeholder shown under getNewProfileLabel. It stays first in the list, marks unsaved input,
	 * and is the baseline that the fields must differ from before saving is allowed.
	 */
	protected final SshProfile newProfile = new SshProfile();
	/**
	 * Passed unchanged to the credential manager on every create or update.
	 */
	private final String registeredFrom;
	private final SshCredentialManager credentialManager;
	private SshProfile selectedProfile;
	private Button saveButton;
	private LabeledCombo<SshProfile> profileCombo;

	/**
	 * profileCombo is assigned only in createProfileSelector, which is reached through
	 * createContents, so it must be set by the time super(parent) returns. The fields assigned
	 * below are not yet set while the superclass constructor runs.
	 */
	public SshProfileComposite(Composite parent, SshCredentialManager credentialManager, SshProfile profile, String registeredFrom) {
		super(parent);
		this.registeredFrom = registeredFrom;
		// A null profile falls back to the placeholder, so the selection starts non-null.
		selectedProfile = profile != null ? profile : newProfile;
		this.credentialManager = credentialManager;
		profileCombo.setItems(buildProfileList(), profile);
		profileCombo.setEnabled(isEditable());
	}

	/**
	 * Copies every profile value into the model, wrapping the server text and both passwords in
	 * their model types. It then refreshes and updates the model before recomputing the button, so
	 * that comparison sees the newly loaded values.
	 */
	private void onProfileSelected(SshProfile p) {
		selectedProfile = p;
		((SshCredentialWrapper) model).setServerDescription(new ServerAddress(p.getServerDescription()));
		((SshCredentialWrapper) model).setAuthMode(p.getAuthMode());
		((SshCredentialWrapper) model).setUsername(p.getUsername());
		((SshCredentialWrapper) model).setSshPassword(new EncryptedPassword(p.getSshPassword()));
		((SshCredentialWrapper) model).setPrivateKeyPath(p.getPrivateKeyPath());
		((SshCredentialWrapper) model).setUsePrivateKeyPassword(p.isUsePrivateKeyPassword());
		((SshCredentialWrapper) model).setPrivateKeyPassword(new EncryptedPassword(p.getPrivateKeyPassword()));
		((SshCredentialWrapper) model).getContainer().setEditable(isEditable());
		refreshFields();
		updateModel();
		updateButtonState();
	}

	/**
	 * The placeholder always comes first, ahead of the stored credentials in the manager's order;
	 * the list is rebuilt at construction and after each save.
	 */
	private List<SshProfile> buildProfileList() {
		List<SshProfile> items = new LinkedList<>();
		items.add(newProfile);
		items.addAll(credentialManager.listCredentials());
		return items;
	}

	protected void createProfileSelector(Composite parent) {
		new Label(parent, SWT.NONE).setText("SSH Profile: ");
		// Labels the placeholder through getNewProfileLabel and every other entry by its name.
		profileCombo = new LabeledCombo<SshProfile>(parent, new ArrayList<>(), newProfile, (SshProfile p) -> {
			return p.equals(newProfile) ? getNewProfileLabel() : p.getName();
		});
		profileCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		profileCombo.addSelectionHandler(this::onProfileSelected);
	}

	/**
	 * Select the matching profile and enable/disable the save button.
	 */
	protected void updateButtonState() {
		// Compare the model with the fields first, because the calls below may change the
		// selection.
		final boolean hasChanged = hasChanges(model);

		// Induce a profile change if the user makes any changes so an explicit
		// save action can be performed.
		if (hasChanged) {
			selectProfile(newProfile);
		}
		// Force the 'new' profile selection if the form is not enabled.
		if (!getSelectedProfile().equals(newProfile) && !isEditable()) {
			selectProfile(newProfile);
		}
		if (!DisplayDpi.isNullOrDisposed(saveButton)) {
			// Example: with a stored profile selected and untouched, hasChanged is false and the
			// placeholder is not selected, so the button stays off. Editing the username selects
			// the placeholder, and the button turns on if the fields differ from the placeholder's
			// values and validation passes.
			saveButton.setEnabled((hasChanged || selectedProfile.equals(newProfile)) && //
					hasChanges(newProfile) && //
					!hasValidationErrors());
		}
	}

	/**
	 * Check to see if any of the fields in the staging {@link SshProfile} model
	 * is at variance with the actual model.
	 * 
	 * @param model the {@link SshProfile} model to check.
	 * @return <code>true</code> if any field value changed.
	 */
	protected boolean hasChanges(SshCredentialView model) {
		// Every getter on the model must return non-null, since equals is called on each result.
		// The port is compared as text, so port 22 against a field holding "022" counts as a
		// change.
		return !model.getServerDescription().getHost().equals(serverField.getHostText()) || //
				!String.valueOf(model.getServerDescription().getPort()).equals(serverField.getPortText()) || //
				!model.getUsername().equals(usernameField.getTextValue()) || //
				!model.getAuthMode().equals(authModeField.getSelectedMode()) || //
				!model.getSshPassword().equals(passwordField.getPasswordValue()) || //
				!model.getPrivateKeyPath().equals(privateKeyPathField.getPathValue()) || //
				!model.getPrivateKeyPassword().equals(privateKeyPasswordField.getPasswordValue()) || //
				model.isUsePrivateKeyPassword() != usePrivateKeyPasswordButton.isChecked();
	}

	public SshProfile getSelectedProfile() {
		return selectedProfile;
	}

	/**
	 * Changes only the selection and the combo; the model and the fields are left as they are.
	 */
	protected void selectProfile(SshProfile profile) {
		selectedProfile = profile;
		profileCombo.setSelectedItem(selectedProfile);
	}

	/**
	 * Every field change and each toggle re-runs updateButtonState; the extra toggle is optional
	 * and is skipped when absent.
	 */
	public void registerListeners() {
		Runnable listener = () -> updateButtonState();

		serverField.addChangeListener(listener);
		usernameField.addChangeListener(listener);
		authModeField.addChangeListener(listener);
		passwordField.addChangeListener(listener);
		privateKeyPasswordField.addChangeListener(listener);
		privateKeyPathField.addChangeListener(listener);
		usePrivateKeyPasswordButton.addToggleListener((Boolean b) -> listener.run());

		if (additionalToggle != null) {
			additionalToggle.addToggleListener((Boolean b) -> listener.run());
		}
	}

	private void createSaveButton(final Composite container) {
		saveButton = new Button(container, SWT.PUSH);
		// Right-aligned across two grid columns; it starts disabled until updateButtonState
		// enables it.
		saveButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.RIGHT, SWT.FILL).span(2, 1).create());
		saveButton.setText("Save SSH Profile");
		saveButton.addSelectionListener(new SaveButtonListener(this));
		saveButton.setEnabled(false);
	}

	/**
	 * Save the selected SSH profile to the {@link SshCredentialManager}.
	 */
	final void saveProfile() {
		// The model is refreshed from the fields first; if that throws, the error is shown and
		// nothing is saved.
		try {
			/*
			 * Update the staging model from the current content of the form elements.
			 */
			updateModel();
		} catch (Exception ex) {
			showError(ex);
			return;
		}

		// The dialog lists every stored profile; cancelling ends the save.
		SaveSshProfileDialog dialog = new SaveSshProfileDialog(getShell(), ProfileTable.rowsForAll(credentialManager));
		if (dialog.open() != Dialog.OK) {
			return;
		}
		// The new profile takes its values from the model's container and its name from the
		// dialog.
		SshProfile profile = SshProfile.fromContainer(((SshCredentialWrapper) model).getContainer(), dialog.getProfileName());
		try {
			// An existing name overwrites that profile and a new name creates one; both are tagged
			// with registeredFrom.
			if (credentialManager.hasCredential(profile.getName())) {
				credentialManager.updateCredential(profile.getName(), profile, this.registeredFrom);
			} else {
				credentialManager.createCredential(profile, this.registeredFrom);
			}
			// Rebuild the list so that a newly created profile appears, then select the saved one;
			// a failure above skips this and shows an error instead.
			profileCombo.setItems(buildProfileList(), newProfile);
			selectProfile(profile);
		} catch (Exception ex) {
			showError(ex);
		}
	}

	@Override
	protected void createContents(Composite parent) {
		// Rows are created in this order, which is also their order in the form.
		createHeader(parent);

		createHintLabel(parent);
		createProfileSelector(parent);
		createServerSection(parent);
		createUserSection(parent);
		createAuthSection(parent, SshCredentialContainer.AUTH_MODE.PASSWORD);
		createAuthSection(parent, SshCredentialContainer.AUTH_MODE.PRIVATE_KEY);
		createSaveButton(parent);
	}

	@Override
	protected void setFormEnabled(boolean enabled) {
		// Disabling always greys the save button; enabling recomputes its state instead of simply
		// turning it on.
		profileCombo.setEnabled(enabled);
		if (!enabled) {
			if (!DisplayDpi.isNullOrDisposed(saveButton)) {
				saveButton.setEnabled(false);
			}
		} else {
			updateButtonState();
		}
		super.setFormEnabled(enabled);
	}

	protected void createHintLabel(Composite parent) {
		Label hint = new Label(parent, SWT.WRAP);
		// The width hint gives the wrapping label a preferred width of 636; -1 leaves the height
		// to SWT.
		hint.setLayoutData(GridDataBuilder.fillDefaults() //
				.align(SWT.FILL, SWT.CENTER) //
				.grab(true, false) //
				.span(2, 1) //
				.hint(636, -1) //
				.create());
		hint.setText("Select an existing SSH profile or enter the SSH credentials in the fields below.\n\n"
				+ "If required, you can create new SSH profiles in the Preferences dialog or when you edit or create a connection in the Connection Manager.");
	}

	/**
	 * Save failures go through here into an exception dialog titled "Error".
	 */
	protected void showError(Exception ex) {
		MessageDialogs.showException(getShell(), "Error", ex);
	}

	/**
	 * Overridable text for the placeholder entry in the combo.
	 */
	protected String getNewProfileLabel() {
		return "New Profile";
	}

}
