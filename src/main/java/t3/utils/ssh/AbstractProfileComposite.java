/*
 * Builds an SWT form for editing an SSH tunnel credential and moves values between it and a
 * credential model. Small holder classes wrap each group of widgets with text access and change
 * hooks. The constructor asks the subclass to lay them out, fills them from the model, and then
 * keeps the authentication fields enabled to match the chosen mode and the passphrase box.
 * Subclasses must create every field, including both authentication sections, before refreshFields
 * runs. updateModel copies edits back and fails before touching the model if the port is not a
 * number.
 */
package t3.utils.ssh;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.credential.SshCredentialView;
import t3.eldanex.gui.credential.SshCredentialWrapper;
import t3.utils.connman.server.ServerAddress;
import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontIds;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A two-column form over SSH tunnel settings (server, user, authentication by password or private key) kept in
 * {@link #model}. {@link #refreshFields()} shows the model's values and {@link #updateModel()} writes the fields
 * back. Subclasses lay out the sections in {@link #createContents(Composite)}.
 */
public abstract class AbstractProfileComposite extends Composite {

	/**
	 * Host and port of the SSH server.
	 */
	protected static class ServerField {
		final Text host;
		final Text port;

		ServerField(Composite parent) {
			Composite row = new Composite(parent, SWT.NONE);
			// Three columns: the host text, a ":" label and the port text, which has a 60 pixel
			// width hint and the default height.
			row.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).create());
			row.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
			host = new Text(row, SWT.BORDER);
			host.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
			new Label(row, SWT.NONE).setText(":");
			port = new Text(row, SWT.BORDER);
			port.setLayoutData(GridDataBuilder.fillDefaults().hint(60, -1).create());
		}

		public String getHostText() {
			// Trimmed, so hasValidationErrors treats a host made only of spaces as empty.
			return host.getText().trim();
		}

		public String getPortText() {
			return port.getText().trim();
		}

		public void addChangeListener(Runnable listener) {
			// Either text runs the same listener on each edit.
			host.addModifyListener(e -> listener.run());
			port.addModifyListener(e -> listener.run());
		}
	}

	/**
	 * A single text: plain, password or file path.
	 */
	protected static class TextField {
		final Text text;
		/**
		 * Starts as an empty password until showPassword sets the one from the model.
		 */
		private EncryptedPassword shownPassword = new EncryptedPassword();

		TextField(Composite parent, int style) {
			text = new Text(parent, SWT.BORDER | style);
			text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		}

		public String getTextValue() {
			return text.getText();
		}

		public String getPathValue() {
			return text.getText();
		}

		/**
		 * The shown password while its text is unchanged, else the text encrypted anew.
		 */
		public EncryptedPassword getPasswordValue() {
			// Keeps the model's encrypted instance unless the text was edited. With "abc" shown
			// and left untouched, shownPassword comes back; after typing "abcd", a new
			// EncryptedPassword of "abcd" is made.
			return text.getText().equals(shownPassword.decrypt()) ? shownPassword : EncryptedPassword.of(text.getText());
		}

		void showPassword(EncryptedPassword password) {
			shownPassword = password;
			text.setText(password.decrypt());
		}

		public void addChangeListener(Runnable listener) {
			text.addModifyListener(e -> listener.run());
		}
	}

	/**
	 * The choice between password and private key authentication.
	 */
	protected static class AuthModeField {
		final Combo combo;

		AuthModeField(Composite parent) {
			combo = new Combo(parent, SWT.READ_ONLY);
			for (SshCredentialContainer.AUTH_MODE mode : SshCredentialContainer.AUTH_MODE.values()) {
				// Adds one entry per AUTH_MODE in declaration order, so an item's index equals the
				// mode's ordinal, which refreshFields and getSelectedMode rely on. PASSWORD is
				// labelled "Password" and every other mode "Private Key".
				combo.add(mode == SshCredentialContainer.AUTH_MODE.PASSWORD ? "Password" : "Private Key");
			}
			combo.select(0);
		}

		public SshCredentialContainer.AUTH_MODE getSelectedMode() {
			// getSelectionIndex is -1 when nothing is selected, which maps to the first mode.
			return SshCredentialContainer.AUTH_MODE.values()[Math.max(0, combo.getSelectionIndex())];
		}

		public void addChangeListener(Runnable listener) {
			combo.addListener(SWT.Selection, e -> listener.run());
		}
	}

	/**
	 * A check box.
	 */
	protected static class ToggleField {
		final Button button;

		ToggleField(Composite parent, String text) {
			button = new Button(parent, SWT.CHECK);
			button.setText(text);
			// Spans both form columns, so no label sits beside it.
			button.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
		}

		public boolean isChecked() {
			return button.getSelection();
		}

		public void addToggleListener(Consumer<Boolean> listener) {
			// The listener gets the box's state after the click.
			button.addListener(SWT.Selection, e -> listener.accept(button.getSelection()));
		}
	}

	/**
	 * isEditable casts this to SshCredentialWrapper, so any replacement must be one too.
	 */
	protected SshCredentialView model = new SshCredentialWrapper(new SshCredentialContainer());
	protected ServerField serverField;
	protected TextField usernameField;
	protected AuthModeField authModeField;
	/**
	 * passwordField and the three private key fields are created only by createAuthSection, once
	 * per mode; refreshFields, updateEnablement and setFormEnabled use all of them.
	 */
	protected TextField passwordField;
	protected TextField privateKeyPathField;
	protected ToggleField usePrivateKeyPasswordButton;
	protected TextField privateKeyPasswordField;
	protected ToggleField additionalToggle;

	protected AbstractProfileComposite(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).spacing(10, 6).create());
		// The widgets must exist before refreshFields fills them.
		createContents(this);
		refreshFields();
		// Listeners are attached after the first fill, because refreshFields already set the
		// initial enablement itself.
		authModeField.addChangeListener(this::updateEnablement);
		usePrivateKeyPasswordButton.addToggleListener(checked -> updateEnablement());
	}

	protected abstract void createContents(Composite parent);

	protected void createHeader(Composite parent) {
		Label title = new Label(parent, SWT.NONE);
		title.setText("SSH Tunnel");
		title.setFont(FontFactory.getFont(FontIds.DIALOG_TITLE_MAIN_FONT, getDisplay()));
		title.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
	}

	protected void createServerSection(Composite parent) {
		new Label(parent, SWT.NONE).setText("SSH Address:");
		serverField = new ServerField(parent);
	}

	protected void createUserSection(Composite parent) {
		new Label(parent, SWT.NONE).setText("SSH Username:");
		usernameField = new TextField(parent, SWT.NONE);
		new Label(parent, SWT.NONE).setText("SSH Auth Mode:");
		authModeField = new AuthModeField(parent);
	}

	/**
	 * The fields of one authentication mode.
	 */
	protected void createAuthSection(Composite parent, SshCredentialContainer.AUTH_MODE mode) {
		if (mode == SshCredentialContainer.AUTH_MODE.PASSWORD) {
			new Label(parent, SWT.NONE).setText("SSH Password:");
			passwordField = new TextField(parent, SWT.PASSWORD);
			return;
		}
		new Label(parent, SWT.NONE).setText("Private Key:");
		Composite row = new Composite(parent, SWT.NONE);
		row.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
		row.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		privateKeyPathField = new TextField(row, SWT.NONE);
		Button browse = new Button(row, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			// FileDialog.open returns null when the dialog is cancelled, which leaves the path
			// unchanged.
			String path = new FileDialog(getShell(), SWT.OPEN).open();
			if (path != null) {
				privateKeyPathField.text.setText(path);
			}
		});
		// The check box takes a whole row; its passphrase label and field follow in the next row.
		usePrivateKeyPasswordButton = new ToggleField(parent, "Private key is protected by a passphrase");
		new Label(parent, SWT.NONE).setText("Passphrase:");
		privateKeyPasswordField = new TextField(parent, SWT.PASSWORD);
	}

	/**
	 * Shows the model's values in the fields.
	 */
	protected void refreshFields() {
		serverField.host.setText(model.getServerDescription().getHost());
		// The port is shown as decimal text, which updateModel parses back.
		serverField.port.setText(String.valueOf(model.getServerDescription().getPort()));
		usernameField.text.setText(model.getUsername());
		authModeField.combo.select(model.getAuthMode().ordinal());
		passwordField.showPassword(model.getSshPassword());
		privateKeyPathField.text.setText(model.getPrivateKeyPath());
		usePrivateKeyPasswordButton.button.setSelection(model.isUsePrivateKeyPassword());
		privateKeyPasswordField.showPassword(model.getPrivateKeyPassword());
		// Needed because setting the combo and check box here does not run their selection
		// listeners.
		updateEnablement();
	}

	/**
	 * Writes the fields into the model.
	 *
	 * @throws IllegalArgumentException when the port is not a number
	 */
	protected void updateModel() {
		int port;
		try {
			// Parsed before any setter runs, so a bad port leaves the model as it was; the text is
			// trimmed, so " 22 " gives 22.
			port = Integer.parseInt(serverField.getPortText());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("The SSH port must be a number.");
		}
		model.setServerDescription(new ServerAddress(serverField.getHostText(), port));
		// The username is stored untrimmed, unlike the host.
		model.setUsername(usernameField.getTextValue());
		model.setAuthMode(authModeField.getSelectedMode());
		model.setSshPassword(passwordField.getPasswordValue());
		model.setPrivateKeyPath(privateKeyPathField.getPathValue());
		model.setUsePrivateKeyPassword(usePrivateKeyPasswordButton.isChecked());
		model.setPrivateKeyPassword(privateKeyPasswordField.getPasswordValue());
	}

	protected boolean isEditable() {
		return ((SshCredentialWrapper) model).getContainer().isEditable();
	}

	/**
	 * True when the server, port or user is missing or the port is not a number.
	 */
	protected boolean hasValidationErrors() {
		// A username made only of spaces counts as missing. The port text must be one to five
		// digits: "22" passes, while "", "-1" and "123456" are errors.
		return serverField.getHostText().isEmpty() || usernameField.getTextValue().isBlank()
				|| !serverField.getPortText().matches("\\d{1,5}");
	}

	protected void setFormEnabled(boolean enabled) {
		serverField.host.setEnabled(enabled);
		serverField.port.setEnabled(enabled);
		usernameField.text.setEnabled(enabled);
		authModeField.combo.setEnabled(enabled);
		if (enabled) {
			// Re-enabling applies the mode rules rather than turning every field on.
			updateEnablement();
		} else {
			passwordField.text.setEnabled(false);
			privateKeyPathField.text.setEnabled(false);
			usePrivateKeyPasswordButton.button.setEnabled(false);
			privateKeyPasswordField.text.setEnabled(false);
		}
	}

	private void updateEnablement() {
		boolean privateKey = authModeField.getSelectedMode() == SshCredentialContainer.AUTH_MODE.PRIVATE_KEY;
		passwordField.text.setEnabled(!privateKey);
		privateKeyPathField.text.setEnabled(privateKey);
		usePrivateKeyPasswordButton.button.setEnabled(privateKey);
		// For example, PRIVATE_KEY with the box unchecked enables the key path and the box but
		// leaves the password and passphrase fields disabled.
		privateKeyPasswordField.text.setEnabled(privateKey && usePrivateKeyPasswordButton.isChecked());
	}
}
