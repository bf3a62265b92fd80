/*
 * Moves proxy settings between a three-column form and the NetworkSettings singleton: loadValues
 * fills the widgets, saveValues writes them back, and reload() calls loadValues again. The three
 * mode buttons map onto two stored values: the useProxySettings flag, which is off only for the
 * manual proxy, and the mode inside ProxySettings, which tells no proxy from system. User and
 * password travel in the same ProxySettings, with the password wrapped in EncryptedPassword.
 */
package t3.utils.gui.dialogs.settings.pages;

import java.net.Proxy;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.proxy.ProxyMode;
import t3.common.proxy.ProxySettings;
import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.gui.dialogs.settings.SettingsPanel;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;
import t3.utils.settings.network.NetworkSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Settings page of the proxy the program goes online through, kept in the {@link NetworkSettings}: no proxy, the
 * system's proxy or an HTTP proxy entered here (host, port), and a user and password for basic authentication
 * (shown masked until its tool item is pressed; stored encrypted). Reload puts the saved values back.
 */
public class ConnectionSettingsPage extends SettingsPanel {

	char passwordEchoChar;
	private Button noProxyButton;
	private Button systemProxyButton;
	private Button manualProxyButton;
	private Text hostText;
	private Text portText;
	private Text userText;
	private Text passwordText;

	public ConnectionSettingsPage(Composite parent) {
		super(parent);
	}

	@Override
	protected void createContents(Composite parent) {
		contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(25, 10).spacing(10, 10).numColumns(3).create());
		contentComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		Label title = new Label(contentComposite, SWT.NONE);
		title.setText("HTTP proxy");
		title.setLayoutData(GridDataBuilder.fillDefaults().span(3, 1).create());
		addSearchableText(() -> new Pair<>("HTTP proxy", title));
		noProxyButton = addModeButton("No proxy");
		systemProxyButton = addModeButton("Use the system proxy");
		manualProxyButton = addModeButton("Use this proxy:");
		hostText = addField("Host:");
		portText = addField("Port:");
		userText = addField("User:");
		passwordText = addField("Password:");
		passwordText.setEchoChar('*');
		// Read back from the widget rather than assumed. The field is package-visible on this
		// page, and the page is handed to the handler of the show-password tool item together with
		// the field and the item.
		passwordEchoChar = passwordText.getEchoChar();
		ToolBar toolBar = new ToolBar(contentComposite, SWT.FLAT);
		ToolItem showPassword = new ToolItem(toolBar, SWT.PUSH);
		showPassword.setImage(ColorPalette.getImage(IconKey.ShowPassword));
		showPassword.setToolTipText("Show or hide the password");
		showPassword.addSelectionListener(new ConnectionSelectionHandler(this, passwordText, showPassword));
		Button reload = new Button(contentComposite, SWT.PUSH);
		reload.setText("Reload");
		reload.setLayoutData(GridDataBuilder.swtDefaults().span(3, 1).create());
		reload.addSelectionListener(new ReloadSelectionListener(this));
	}

	private Button addModeButton(String text) {
		Button button = new Button(contentComposite, SWT.RADIO);
		button.setText(text);
		button.setLayoutData(GridDataBuilder.fillDefaults().span(3, 1).create());
		addSearchableText(() -> new Pair<>(text, button));
		return button;
	}

	private Text addField(String text) {
		Label label = new Label(contentComposite, SWT.NONE);
		label.setText(text);
		addSearchableText(() -> new Pair<>(text, label));
		Text field = new Text(contentComposite, SWT.BORDER);
		// Host, port and user rows fill the three columns as label 1 + field 2. The password field
		// gets one cell, so the tool bar created right after it takes the third. The choice
		// depends on the exact label text.
		field.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(text.equals("Password:") ? 1 : 2, 1).create());
		return field;
	}

	/**
	 * Discards the edits on the page and shows the saved values again.
	 */
	void reload() {
		loadValues();
	}

	@Override
	protected void loadValues() {
		NetworkSettings network = NetworkSettings.getInstance();
		ProxySettings proxySettings = network.getProxySettings();
		Proxy proxy = network.getProxy();
		boolean custom = network.useProxySettings();
		// Example: with the flag on and mode SYSTEM, only the system button is selected. With the
		// flag off, No proxy is selected when getProxy() is null and Use this proxy otherwise.
		// Every button is set to true or false, so a choice made by hand is cleared.
		noProxyButton.setSelection(custom ? proxySettings.getMode() == ProxyMode.NO_PROXY : proxy == null);
		systemProxyButton.setSelection(custom && proxySettings.getMode() == ProxyMode.SYSTEM);
		manualProxyButton.setSelection(!custom && proxy != null);
		PropertyStore store = AppSettings.getInstance().getStore();
		// Host and port come from the store as strings, so they show in every mode. Missing keys
		// give empty fields.
		hostText.setText(store.getString("proxy.host", ""));
		portText.setText(store.getString("proxy.port", ""));
		userText.setText(proxySettings.getBasicAuthUsername());
		passwordText.setText(proxySettings.getBasicAuthPassword().decrypt());
	}

	@Override
	public void saveValues() {
		NetworkSettings network = NetworkSettings.getInstance();
		network.setProxy(hostText.getText().trim(), portText.getText().trim());
		// No proxy and system keep the flag on, so loadValues reads the mode from ProxySettings.
		// Manual turns the flag off, and the NO_PROXY mode saved with it is then ignored.
		network.setUseProxySettings(!manualProxyButton.getSelection());
		ProxySettings proxySettings = new ProxySettings(systemProxyButton.getSelection() ? ProxyMode.SYSTEM : ProxyMode.NO_PROXY);
		proxySettings.setBasicAuthUsername(userText.getText().trim());
		// Not trimmed, unlike host, port and user, so spaces at either end stay part of the
		// password.
		proxySettings.setBasicAuthPassword(EncryptedPassword.of(passwordText.getText()));
		network.setProxySettings(proxySettings);
	}
}
