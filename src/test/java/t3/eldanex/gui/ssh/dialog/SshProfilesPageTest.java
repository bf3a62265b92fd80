/*
 * Tests the SSH profiles settings page and the profile form, each test using a new main window
 * shell. tearDown disposes the current shell and resets the credential service. The first test
 * saves a profile through the form, rebuilds the window after an AppSettings reset, and checks
 * that the page lists the profile with its host and user. The second checks that the filter
 * narrows the table and that clearing it lists every profile again. The third assigns a profile to
 * a saved connection through the assign dialog and checks both the manager's record and the
 * connection's SSH settings.
 */
package t3.eldanex.gui.ssh.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import eldanex.gui.ConfigFixture;
import eldanex.gui.MainWindow;
import t3.eldanex.gui.credential.SshProfile;
import t3.eldanex.gui.ssh.credential.SshCredentialManager;
import t3.eldanex.gui.ssh.credential.SshCredentialService;
import t3.utils.gui.dialogs.settings.SettingsNavigator;
import t3.utils.gui.dialogs.settings.pages.SettingsPage;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.server.ServerAddress;
import t3.utils.settings.AppSettings;

class SshProfilesPageTest extends ConfigFixture {

	/**
	 * The first test replaces this shell midway, so tearDown disposes whichever shell is current.
	 */
	private Shell shell;

	@BeforeEach
	void setUp() {
		shell = new MainWindow(Display.getDefault()).getShell();
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
		SshCredentialService.reset();
	}

	@Test
	void profileSavedFromTheFormIsListedInPreferencesAfterRestart() throws Exception {
		SshProfile profile = new SshProfile();
		// Names in the set count as taken, so the form must refuse "taken".
		SshProfileForm form = new SshProfileForm(shell, profile, Set.of("taken"));
		// By the later checks, text 0 holds the name, text 1 the host and text 3 the user.
		List<Text> texts = controls(form, Text.class);
		((Text) texts.get(0)).setText("taken");
		((Text) texts.get(1)).setText("bastion");
		((Text) texts.get(3)).setText("deploy");
		// Fails because "taken" is among the names passed to the form.
		assertThrows(RuntimeException.class, form::validate);

		((Text) texts.get(0)).setText("jump");
		// Passes once the name is changed to "jump".
		form.validate();
		SshCredentialManager manager = (SshCredentialManager) SshCredentialService.getInstance().get();
		manager.createCredential((SshProfile) form.getProfile(), "test");

		// The window is rebuilt after the settings reset, matching the restart named by the test.
		shell.dispose();
		AppSettings.reset();
		shell = new MainWindow(Display.getDefault()).getShell();
		SettingsNavigator preferences = new SettingsNavigator(shell, SettingsPage.SSH_PROFILES);
		// With blocking off, open() returns at once instead of running a modal event loop.
		preferences.setBlockOnOpen(false);
		preferences.open();
		// The table belongs to the first ProfileTable on the page.
		Table table = ((ProfileTable) controls(preferences.getShell(), ProfileTable.class).get(0)).getTable();
		assertEquals(1, table.getItemCount());
		assertEquals("jump", table.getItem(0).getText());
		SshProfile saved = (SshProfile) ((SshCredentialManager) SshCredentialService.getInstance().get()).getCredential("jump");
		assertEquals("bastion", saved.getServerDescription().getHost());
		assertEquals("deploy", saved.getUsername());
		preferences.close();
	}

	@Test
	void clearingTheFilterListsEveryProfileAgain() throws Exception {
		SshCredentialManager manager = (SshCredentialManager) SshCredentialService.getInstance().get();
		for (String name : List.of("bastion-eu", "bastion-us", "jump")) {
			manager.createCredential(new SshProfile(name), "test");
		}
		SettingsNavigator preferences = new SettingsNavigator(shell, SettingsPage.SSH_PROFILES);
		preferences.setBlockOnOpen(false);
		preferences.open();
		Table table = ((ProfileTable) controls(preferences.getShell(), ProfileTable.class).get(0)).getTable();
		// The filter box is picked out by its hint text, "Filter profiles".
		Text filter = (Text) controls(preferences.getShell(), Text.class).stream()
				.filter(t -> "Filter profiles".equals(((Text) t).getMessage())).findFirst().get();
		// "bastion" matches "bastion-eu" and "bastion-us", so 2 rows; the empty filter shows all
		// 3.
		filter.setText("bastion");
		assertEquals(2, table.getItemCount());
		filter.setText("");
		assertEquals(3, table.getItemCount());
		preferences.close();
	}

	@Test
	void profileIsAssignedToTheConnectionPickedInTheAssignDialog() throws Exception {
		Connection2 connection = new Connection2();
		connection.setName("orders");
		connection.setServerAddress(new ServerAddress("127.0.0.1", 27017));
		ConnectionManager.getInstance().save(connection);
		SshCredentialManager manager = (SshCredentialManager) SshCredentialService.getInstance().get();
		SshProfile profile = new SshProfile("jump");
		// The connection's SSH settings must later report this host, "bastion".
		profile.setServerDescription(new ServerAddress("bastion", 2222));
		manager.createCredential(profile, "test");
		SettingsNavigator preferences = new SettingsNavigator(shell, SettingsPage.SSH_PROFILES);
		preferences.setBlockOnOpen(false);
		preferences.open();
		SshProfilesPage page = (SshProfilesPage) preferences.getPanel(SettingsPage.SSH_PROFILES);
		((ProfileTable) controls(preferences.getShell(), ProfileTable.class).get(0)).getTable().select(0);

		Display display = Display.getDefault();
		// Queued before assignToConnections opens the dialog, so it runs from the dialog's event
		// loop, finds its shell through getData, selects the saved connection and presses OK.
		display.asyncExec(() -> {
			for (Shell open : display.getShells()) {
				if (open.getData() instanceof AssignConnectionsDialog) {
					AssignConnectionsDialog dialog = (AssignConnectionsDialog) open.getData();
					dialog.connectionPicker.getTreeViewer().setSelection(
							new StructuredSelection(ConnectionManager.getInstance().connections().findById(connection.getId())));
					dialog.okPressed();
				}
			}
		});
		// The asserts below run after this call returns.
		page.getProfilesPanel().assignToConnections();

		// The manager records the connection for the profile, and the connection's SSH settings
		// take the profile's host.
		assertEquals(List.of(connection.getId()), manager.getConnectionsOf("jump"));
		Connection2 assigned = (Connection2) ConnectionManager.getInstance().connections().findById(connection.getId());
		assertEquals("bastion", assigned.getSshSettings().getServerDescription().getHost());
		preferences.close();
	}
}
