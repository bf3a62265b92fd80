/*
 * Shows a form filled from a saved connection and, on OK, checks it and writes it back into that
 * same object. createDialogArea builds the fields, and okPressed validates the server list and the
 * SSH settings before any setter runs. An invalid value shows an error and keeps the dialog open
 * with the connection unchanged. The SSH form exists only when the SSH credential service is
 * available.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.credential.SshCredentialWrapper;
import t3.eldanex.gui.credential.SshProfile;
import t3.eldanex.gui.ssh.credential.SshCredentialManager;
import t3.eldanex.gui.ssh.credential.SshCredentialService;
import t3.utils.connman.AuthMechanism;
import t3.utils.connman.Connection2;
import t3.utils.connman.server.InvalidServerAddressException;
import t3.utils.connman.server.ServerAddress;
import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.ssh.SshCredentialContainer;
import t3.utils.ssh.SshProfileComposite;

/**
 * Edits a saved connection: its name, servers, sign-in and SSH tunnel. OK writes the values into the connection.
 */
class ConnectionEditDialog extends TitleAreaDialog
{
	/**
	 * Edited in place; the caller saves it after the dialog returns OK.
	 */
	private final Connection2 connection;
	private Text name;
	private Text servers;
	private Text user;
	private Text password;
	private Text authDatabase;
	private Button ssh;
	private SshForm sshForm;

	ConnectionEditDialog(Shell parent, Connection2 connection)
	{
		super(parent);
		this.connection = connection;
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		// A connection without hosts counts as new.
		shell.setText(connection.getHosts().isEmpty() ? "New Connection" : "Edit Connection");
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		setTitle("Connection");
		setMessage("Servers as host:port, separated by commas. Leave the user empty for no sign-in.");
		Composite area = (Composite) super.createDialogArea(parent);
		Composite form = new Composite(area, SWT.NONE);
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		form.setLayout(new GridLayout(2, false));
		name = addField(form, "Name:", connection.getName(), SWT.NONE);
		// A new connection starts with localhost on port 27017.
		servers = addField(form, "Servers:", connection.getHosts().isEmpty() ? "localhost:27017" : connection.toShortString(), SWT.NONE);
		user = addField(form, "User:", connection.getUserName(), SWT.NONE);
		// The password is decrypted only when one is stored.
		password = addField(form, "Password:", connection.getPassword().isEmpty() ? "" : connection.getPassword().decrypt(), SWT.PASSWORD);
		authDatabase = addField(form, "Auth database:", connection.getAuthDatabase(), SWT.NONE);
		ssh = new Button(form, SWT.CHECK);
		ssh.setText("Connect through an SSH tunnel");
		ssh.setSelection(connection.isSshEnabled());
		ssh.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The service may be absent; then there is no SSH form, and OK with the SSH box checked
		// fails validation.
		SshCredentialManager credentials = (SshCredentialManager) SshCredentialService.getInstance().orElse(null);
		if (credentials != null)
		{
			sshForm = new SshForm(form, credentials, connection);
			sshForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		}
		return area;
	}

	private static Text addField(Composite form, String label, String value, int style)
	{
		new Label(form, SWT.NONE).setText(label);
		Text text = new Text(form, SWT.BORDER | style);
		text.setText(value);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 300;
		text.setLayoutData(data);
		return text;
	}

	@Override
	protected void okPressed()
	{
		List<String> hosts = new ArrayList<>();
		try
		{
			// Each comma-separated piece is trimmed, parsed and stored in ServerAddress's string
			// form; blank pieces are skipped, so "a:1, ,b:2" gives two hosts.
			for (String host : servers.getText().split(","))
			{
				if (!host.isBlank())
				{
					hosts.add(ServerAddress.parse(host.trim()).toString());
				}
			}
		}
		catch (InvalidServerAddressException e)
		{
			setErrorMessage(e.getMessage());
			return;
		}
		// Input such as " , " gets past parsing but leaves no hosts.
		if (hosts.isEmpty())
		{
			setErrorMessage("Enter at least one server.");
			return;
		}
		// This check runs before any setter, so a failed check leaves the connection untouched.
		if (ssh.getSelection())
		{
			if (sshForm == null || !sshForm.isComplete())
			{
				setErrorMessage("Enter the SSH server and user, or pick an SSH profile.");
				return;
			}
			// The credential is replaced only while SSH is checked; unchecking only turns the
			// tunnel off.
			connection.setCredential(SshProfile.fromContainer(sshForm.read(), ""));
		}
		connection.setSshEnabled(ssh.getSelection());
		connection.setName(name.getText().trim());
		connection.setHosts(hosts);
		connection.setUserName(user.getText().trim());
		connection.setPassword(EncryptedPassword.of(password.getText()));
		connection.setAuthDatabase(authDatabase.getText().trim());
		// A blank user means no sign-in; a user given with mechanism NONE gets DEFAULT, and any
		// other mechanism already chosen is kept.
		if (user.getText().isBlank())
		{
			connection.setAuthMechanism(AuthMechanism.NONE);
		}
		else if (connection.getAuthMechanism() == AuthMechanism.NONE)
		{
			connection.setAuthMechanism(AuthMechanism.DEFAULT);
		}
		// The dialog closes with OK only after every value is written.
		super.okPressed();
	}

	/**
	 * The SSH form, whose fields are the tunnel's settings: it shows the connection's, and a picked profile fills them.
	 */
	private static class SshForm extends SshProfileComposite
	{
		SshForm(Composite parent, SshCredentialManager credentials, Connection2 connection)
		{
			// The model is replaced after super with the connection's own SSH settings; refreshing
			// and registering listeners then come in that order, so the fields show those
			// settings.
			super(parent, credentials, credentials.getCredentialOf(connection.getId()), "connectionEditor");
			model = new SshCredentialWrapper(new SshCredentialContainer(connection.getSshSettings()));
			refreshFields();
			registerListeners();
		}

		boolean isComplete()
		{
			return !hasValidationErrors();
		}

		SshCredentialContainer read()
		{
			// updateModel copies the fields into the model before its container is returned.
			updateModel();
			return ((SshCredentialWrapper) model).getContainer();
		}
	}
}
