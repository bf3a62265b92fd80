/*
 * Shows the Quickstart page in an embedded browser. A bundled HTML resource has its {{STYLING}}
 * and {{ATLAS_URL}} placeholders filled from the theme and online settings before being set as the
 * browser's text. JavaScript is on, the browser's context menu is suppressed, and a location
 * listener and a resize listener are attached, each given this view. Reload and reset both render
 * the page again, picking up current settings.
 */
package t3.eldanex.gui.quickstart;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.AppEnvironment;
import app.utils.BrowserFactory;
import app.utils.OnlineSettings;
import eldanex.gui.MainWindow;
import t3.common.license.LicenseManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;
import t3.utils.telemetry.TelemetryLogger;

/**
 * The Quickstart view in the embedded browser: a bundled page whose links connect (three://connect/), show the
 * licence (three://license/) or open web pages in the system browser.
 */
public class CustomColorListener extends DataTabFolder {

	static final String PAGE = "/t3/eldanex/quickstart/index.html";

	final Browser browser;

	public static CustomColorListener create(Composite parent) {
		return new CustomColorListener(parent);
	}

	CustomColorListener(WebWelcomeTab state, TabContext context) {
		this((Composite) context.get("parent"));
	}

	private CustomColorListener(Composite parent) {
		super(parent, SWT.NONE);
		setTitle("Quickstart");
		setLayout(new FillLayout());
		browser = BrowserFactory.create(this);
		browser.setJavascriptEnabled(true);
		// doit = false stops the browser's own context menu from opening.
		browser.addMenuDetectListener(event -> event.doit = false);
		browser.addLocationListener(new BrowserLocationListener(this));
		browser.addControlListener(new BrowserResizeListener(this, browser));
		loadPage();
	}

	private void loadPage() {
		// A read failure becomes an unchecked IllegalStateException, so construction or reload
		// fails with it.
		try (InputStream in = CustomColorListener.class.getResourceAsStream(PAGE)) {
			String html = IOUtils.toString(in, StandardCharsets.UTF_8);
			// {{ and }} are the delimiters, e.g. {{STYLING}} becomes the theme's styling text;
			// placeholders not in the map stay as written.
			browser.setText(StringSubstitutor.replace(html, Map.of(
					"STYLING", ThemeSettings.INSTANCE.getStyling(),
					"ATLAS_URL", OnlineSettings.current.getMongoAtlasUrl()), "{{", "}}"));
		} catch (IOException e) {
			throw new IllegalStateException("The Quickstart page cannot be read", e);
		}
	}

	void openLink(String url) {
		try {
			// Launch failures are only logged, so the view stays usable.
			Program.launch(url);
		} catch (Exception e) {
			Logger.error(e, "Failed to open a link from the Quickstart page.");
		}
	}

	/**
	 * "new" opens the connection manager to add a connection, any other target the connection manager itself.
	 */
	void handleConnectLink(String target) {
		// The target is not read: every connect link logs the event and opens the connection
		// manager with the argument "quickstart".
		TelemetryLogger.INSTANCE.logOpenedConnectionFromQuickstartPage();
		MainWindow.getInstance().openConnectionManager("quickstart");
	}

	/**
	 * Shows which licence the program runs with.
	 */
	void handleLicenseLink(String target) {
		LicenseManager manager = AppEnvironment.getLicenseManager();
		// The edition's full app name appears only when the licence is valid.
		String text = manager.isValid()
				? "This installation runs with a valid " + manager.getEdition().getFullAppName() + " licence."
				: "This installation has no valid licence.";
		MessageDialogs.showInfo(getShell(), "Licence", text);
	}

	@Override
	public SettingsMap getState() {
		return new WebWelcomeTab();
	}

	@Override
	public void refreshContent() {
		layout(true, true);
	}

	@Override
	public void reloadContent() {
		// Rendering again picks up a changed theme or URL.
		loadPage();
	}

	@Override
	public void resetContent() {
		loadPage();
	}
}
