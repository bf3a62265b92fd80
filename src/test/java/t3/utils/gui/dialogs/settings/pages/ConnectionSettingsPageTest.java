/*
 * Fills in a proxy on ConnectionSettingsPage, saves it, and after an AppSettings reset checks that
 * ProxyOptionsProvider builds HTTP proxy options from those values. It then scans every file under
 * the config directory to make sure the password never appears as plain text. Finally it opens a
 * fresh page and checks that the password is shown again after refresh.
 */
package t3.utils.gui.dialogs.settings.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.azure.core.http.ProxyOptions;

import eldanex.gui.ConfigFixture;
import t3.common.proxy.ProxyOptionsProvider;
import t3.utils.settings.AppSettings;

class ConnectionSettingsPageTest extends ConfigFixture {

	@Test
	void proxyEnteredOnThePageIsWhatTheHttpClientsUseWithItsPasswordStoredEncrypted() throws Exception {
		ConnectionSettingsPage page = new ConnectionSettingsPage(new Shell(display));
		List<Text> fields = new ArrayList<>();
		// Only the direct children of contentComposite are visited. Text fields are collected in
		// order, the Use this proxy: button is ticked, and every other radio button is unticked;
		// the label test comes first, so that button is never unticked.
		for (Control child : page.contentComposite.getChildren()) {
			if (child instanceof Text) {
				fields.add((Text) child);
			} else if (child instanceof Button && ((Button) child).getText().equals("Use this proxy:")) {
				((Button) child).setSelection(true);
			} else if (child instanceof Button && (((Button) child).getStyle() & SWT.RADIO) != 0) {
				((Button) child).setSelection(false);
			}
		}
		// The four fields are taken by position as host, port, user and password, matching the
		// expected options below.
		fields.get(0).setText("web");
		fields.get(1).setText("3128");
		fields.get(2).setText("user");
		fields.get(3).setText("secret");
		page.saveValues();

		AppSettings.reset();
		ProxyOptions options = new ProxyOptionsProvider().getProxyOptions();
		assertEquals(ProxyOptions.Type.HTTP, options.getType());
		assertEquals("web:3128", options.getAddress().getHostString() + ":" + options.getAddress().getPort());
		assertEquals("user", options.getUsername());
		assertEquals("secret", options.getPassword());
		try (Stream<Path> files = Files.walk(configDir)) {
			// A file that cannot be read as text counts as not containing the password.
			assertFalse(files.filter(Files::isRegularFile).anyMatch(f -> {
				try {
					return Files.readString(f).contains("secret");
				} catch (Exception e) {
					return false;
				}
			}));
		}

		ConnectionSettingsPage reloaded = new ConnectionSettingsPage(new Shell(display));
		reloaded.refresh();
		assertTrue(Stream.of(reloaded.contentComposite.getChildren())
				.anyMatch(c -> c instanceof Text && ((Text) c).getText().equals("secret")));
	}
}
