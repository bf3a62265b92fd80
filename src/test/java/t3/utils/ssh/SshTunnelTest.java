/*
 * Runs SSH tunnelling end to end against an in-process Apache SSHD server. Each test starts the
 * server on a free loopback port; it accepts only user tester with password secret and permits
 * port forwarding. The GUI tests drive the connection editor and the profile dialogs from display
 * timers, because the editor call blocks the test thread in its own event loop; each timer retries
 * every 100 ms until the shell it needs is open. Each GUI test disposes the main window and resets
 * the credential service so that saved profiles do not carry over to the next test.
 */
package t3.utils.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Arrays;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;


import eldanex.gui.MainWindow;
import eldanex.gui.ServerFixture;
import t3.eldanex.gui.credential.SshProfile;
import t3.eldanex.gui.ssh.dialog.ProfileTable;
import t3.eldanex.gui.ssh.credential.SshCredentialManager;
import t3.eldanex.gui.ssh.credential.SshCredentialService;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.gui.NonThemedWidget;
import t3.utils.gui.dialogs.settings.SettingsNavigator;
import t3.utils.gui.dialogs.settings.pages.SettingsPage;

class SshTunnelTest extends ServerFixture {

	/**
	 * Started fresh before each test and stopped after it.
	 */
	private SshServer sshd;

	@BeforeEach
	void setUp() throws IOException {
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 lets the operating system pick a free port, and the tests read it back with
		// getPort.
		sshd.setPort(0);
		// Host keys are generated on first use and kept in the fixture's config directory.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(configDir.resolve("host.ser")));
		// This pair is the only one that authenticates; the wrong-password test depends on it.
		sshd.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
		// Tunnels need the server to allow port forwarding, and this filter accepts every
		// forwarding request.
		sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		sshd.start();
	}

	@AfterEach
	void tearDown() throws IOException {
		sshd.stop(true);
	}

	@Test
	void connectionEditorPicksAProfileAndTheConnectionSharesItsTunnel() throws Exception {
		Display display = Display.getDefault();
		Shell main = new MainWindow(display).getShell();
		// The profile is stored under the name jump so that the editor's profile combo can offer
		// it.
		SshProfile profile = new SshProfile("jump");
		profile.setServerDescription(new ServerAddress("127.0.0.1", sshd.getPort()));
		profile.setUsername("tester");
		profile.setSshPassword(EncryptedPassword.of("secret"));
		((SshCredentialManager) SshCredentialService.getInstance().get()).createCredential(profile, "test");
		Connection2 connection = new Connection2();
		connection.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		// editConnection blocks in the editor's loop, so this timer works the editor from the UI
		// thread. It ticks the "Connect through" option, picks jump, fires the selection so the
		// combo's listeners apply the choice, and then presses the default button.
		display.timerExec(200, new Runnable() {
			@Override
			public void run() {
				Shell editor = Arrays.stream(main.getShells()).filter(s -> "Edit Connection".equals(s.getText())).findFirst().orElse(null);
				if (editor == null) {
					display.timerExec(100, this);
					return;
				}
				controls(editor, Button.class).stream().filter(b -> b.getText().startsWith("Connect through")).findFirst().get().setSelection(true);
				Combo profiles = controls(editor, Combo.class).get(0);
				profiles.select(profiles.indexOf("jump"));
				profiles.notifyListeners(SWT.Selection, new Event());
				editor.getDefaultButton().notifyListeners(SWT.Selection, new Event());
			}
		});
		// Returns after the timer has accepted the editor; the connection must now have SSH
		// switched on from the chosen profile.
		assertTrue(MainWindow.getInstance().editConnection(connection));
		assertTrue(connection.isSshEnabled());

		// A separate owner object: the tunnel acquired for it plus the driver opened on the same
		// connection give two owners, which shows that the driver reuses this tunnel rather than
		// opening another.
		Object shell = new Object();
		SshTunnel tunnel = SshTunnel.open(connection);
		ProxyTunnel proxy = tunnel.acquire(shell);
		ServerConnection driver = ServerConnection.open(connection);
		assertEquals(2, tunnel.getOwnerCount());
		driver.getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1));
		assertTrue(driver.getDatabaseNames().contains("shop"));

		tunnel.release(shell);
		// With the driver still holding the tunnel after the shell's release, the local forward
		// must still accept a connection.
		new Socket("127.0.0.1", proxy.getLocalPort()).close();
		// Closing the driver drops the last owner, after which the forward's port should stop
		// listening.
		driver.close();
		// nothing listens there any more: the connect is refused, or reaches itself on the freed port
		try (Socket socket = new Socket("127.0.0.1", proxy.getLocalPort())) {
			assertEquals(proxy.getLocalPort(), socket.getLocalPort());
		} catch (ConnectException refused) {
		}
		main.dispose();
		SshCredentialService.reset();
	}

	@Test
	void profileSavedFromTheConnectionEditorIsListedInPreferences() {
		Display display = Display.getDefault();
		Shell main = new MainWindow(display).getShell();
		// Opens the editor for a new connection and fills the SSH form's host and username. The
		// save button opens a modal name prompt, so a second timer is queued first to fill in jump
		// and accept that prompt. The finally block closes the editor so editConnection returns
		// even if a step throws.
		display.timerExec(200, new Runnable() {
			@Override
			public void run() {
				Shell editor = Arrays.stream(main.getShells()).filter(s -> "New Connection".equals(s.getText())).findFirst().orElse(null);
				if (editor == null) {
					display.timerExec(100, this);
					return;
				}
				SshProfileComposite form = controls(editor, SshProfileComposite.class).get(0);
				form.serverField.host.setText("127.0.0.1");
				form.usernameField.text.setText("tester");
				display.timerExec(100, () -> {
					Shell save = Arrays.stream(main.getShells()).filter(s -> "Save SSH Profile".equals(s.getText())).findFirst().get();
					controls(save, NonThemedWidget.class).get(0).setText("jump");
					save.getDefaultButton().notifyListeners(SWT.Selection, new Event());
				});
				try {
					controls(form, Button.class).stream().filter(b -> "Save SSH Profile".equals(b.getText())).findFirst().get()
							.notifyListeners(SWT.Selection, new Event());
				} finally {
					editor.close();
				}
			}
		});
		MainWindow.getInstance().editConnection(new Connection2());

		// Opened without blocking, directly on the SSH profiles page, so the test can read the
		// profile table.
		SettingsNavigator preferences = new SettingsNavigator(main, SettingsPage.SSH_PROFILES);
		preferences.setBlockOnOpen(false);
		preferences.open();
		Table table = controls(preferences.getShell(), ProfileTable.class).get(0).getTable();
		// The profile saved through the editor must be the first row, and the credential store
		// must hold its username.
		assertEquals("jump", table.getItem(0).getText());
		assertEquals("tester", ((SshProfile) ((SshCredentialManager) SshCredentialService.getInstance().get()).getCredential("jump")).getUsername());
		main.dispose();
		SshCredentialService.reset();
	}

	@Test
	void aWrongPasswordIsRefusedWhileATunnelWithTheRightOneIsOpen() throws Exception {
		// This driver keeps a tunnel with the right password open while the second attempt uses
		// the wrong one. That attempt must still fail authentication, with "Auth fail" in the
		// message, instead of being served through the open tunnel.
		ServerConnection driver = ServerConnection.open(tunnelled("secret"));
		ConnectionException refused = assertThrows(ConnectionException.class, () -> ServerConnection.open(tunnelled("wrong")));
		assertTrue(refused.getMessage().contains("Auth fail"), refused.getMessage());
		driver.close();
	}

	/**
	 * Builds a connection to the fixture's server with SSH enabled through the local SSHD server,
	 * user tester and the given password.
	 */
	private Connection2 tunnelled(String password) {
		Connection2 connection = new Connection2();
		connection.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		connection.setSshEnabled(true);
		connection.getSshSettings().setServerDescription(new ServerAddress("127.0.0.1", sshd.getPort()));
		connection.getSshSettings().setUsername("tester");
		connection.getSshSettings().setSshPassword(EncryptedPassword.of(password));
		return connection;
	}
}
