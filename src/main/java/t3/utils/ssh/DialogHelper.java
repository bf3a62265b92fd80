/*
 * Binds each field editor to a getter and setter over the same profile object, read through
 * getModel, so loading shows the profile's values and committing writes them back. The constructor
 * builds the fields, wires the auth-mode and agent listeners, then sets the key-file field's
 * enablement once. Choosing another auth mode writes it into the profile at once and reloads the
 * password field, whose getter and setter switch between the key password and the SSH password by
 * that mode.
 */
package t3.utils.ssh;

import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.PropertyDescriptor;
import t3.eldanex.gui.credential.SshProfile;
import t3.utils.connman.server.ServerAddress;
import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.gui.FieldEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A two-column form over an SSH profile: address, user, authentication mode, key file and password. The fields
 * show the profile's values; {@link #validate()} writes them back in the order of {@link #getFields()} and throws
 * on the first rejected value.
 */
public class DialogHelper extends Composite {

	protected final FieldEditor.Factory editorFactory = FieldEditor::new;
	protected final Object model;
	protected FieldEditor hostEditor;
	protected FieldEditor portEditor;
	protected FieldEditor userEditor;
	protected FieldEditor authModeEditor;
	protected FieldEditor keyFileEditor;
	protected FieldEditor passwordEditor;
	protected FieldEditor agentEditor;

	public DialogHelper(Composite parent, SshProfile profile) {
		super(parent, SWT.NONE);
		this.model = profile;
		setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).spacing(10, 8).create());
		setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		createFields(this);
		// The editor's value is cast to the mode enum, so the auth-mode editor must hold AUTH_MODE
		// values.
		authModeEditor.addChangeListener(() -> onAuthModeChanged((SshCredentialContainer.AUTH_MODE) authModeEditor.getValue()));
		agentEditor.addChangeListener(this::updateControls);
		// Sets the key-file field's enablement for the profile's initial mode.
		updateControls();
	}

	public Object getModel() {
		return model;
	}

	public Object getProfile() {
		return model;
	}

	protected void createFields(Composite parent) {
		// The host and port setters each build a new address that keeps the other half from the
		// profile, and the host is trimmed first, so "  db1 " is stored as "db1".
		hostEditor = editorFactory.create(this, new PropertyDescriptor<SshProfile, String>(String.class,
				(profile, host) -> profile.setServerDescription(new ServerAddress(host.trim(), profile.getServerDescription().getPort())),
				profile -> profile.getServerDescription().getHost(), "SSH Address:"), this::getModel);
		portEditor = editorFactory.create(this, new PropertyDescriptor<SshProfile, Integer>(Integer.class,
				(profile, port) -> profile.setServerDescription(new ServerAddress(profile.getServerDescription().getHost(), port)),
				profile -> profile.getServerDescription().getPort(), "SSH Port:"), this::getModel);
		userEditor = editorFactory.create(this, new PropertyDescriptor<>(String.class, SshProfile::setUsername,
				SshProfile::getUsername, "SSH Username:"), this::getModel);
		authModeEditor = editorFactory.create(this, new PropertyDescriptor<>(SshCredentialContainer.AUTH_MODE.class,
				SshProfile::setAuthMode, SshProfile::getAuthMode, "SSH Auth Mode:"), this::getModel);
		keyFileEditor = editorFactory.create(this, new PropertyDescriptor<>(String.class, SshProfile::setPrivateKeyPath,
				SshProfile::getPrivateKeyPath, "Private Key:"), this::getModel);
		// Which password this field edits depends on the profile's mode at the time of the call;
		// in key mode an empty password also turns the key-password flag off. validate commits the
		// auth mode before this field, so the password is stored under the newly chosen mode.
		passwordEditor = editorFactory.create(this, new PropertyDescriptor<SshProfile, EncryptedPassword>(EncryptedPassword.class,
				(profile, password) -> {
					if (profile.isPrivateKeyAuth()) {
						profile.setPrivateKeyPassword(password);
						profile.setUsePrivateKeyPassword(!password.isEmpty());
					} else {
						profile.setSshPassword(password);
					}
				},
				profile -> profile.isPrivateKeyAuth() ? profile.getPrivateKeyPassword() : profile.getSshPassword(),
				"Password:"), this::getModel);
		// A hidden placeholder: it reads false and its setter stores nothing.
		agentEditor = editorFactory.create(this, new PropertyDescriptor<SshProfile, Boolean>(Boolean.class,
				(profile, useAgent) -> {
				}, profile -> false, "Use SSH agent"), this::getModel);
		agentEditor.setVisible(false);
	}

	/**
	 * validate commits in this order; the auth mode must stay ahead of the password field.
	 */
	protected Stream getFields() {
		return Stream.of(hostEditor, portEditor, userEditor, authModeEditor, keyFileEditor, passwordEditor, agentEditor);
	}

	/**
	 * True when the address field or the port field is empty.
	 */
	protected boolean isAddressMissing() {
		return hostEditor.getText().isBlank() || portEditor.getText().isBlank();
	}

	/**
	 * Writes every field into the profile; the first rejected value ends it with that field's exception.
	 */
	public void validate() throws Exception {
		((Stream<FieldEditor>) getFields()).forEach(FieldEditor::commit);
	}

	/**
	 * The mode is set before reloading the password so the reload reads the password that belongs
	 * to the new mode.
	 */
	protected void onAuthModeChanged(SshCredentialContainer.AUTH_MODE nextMode) {
		((SshProfile) model).setAuthMode(nextMode);
		passwordEditor.load();
		updateControls();
	}

	protected void updateControls() {
		keyFileEditor.setEnabled(((SshProfile) model).isPrivateKeyAuth());
	}
}
