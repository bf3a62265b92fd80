package t3.eldanex.gui.quickstart;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import app.utils.OnlineSettings;
import app.utils.Platform;
import t3.utils.telemetry.TelemetryLogger;

class BrowserLocationListener extends LocationAdapter {
	final CustomColorListener welcomeTab;

	BrowserLocationListener(CustomColorListener welcomeTab) {
		this.welcomeTab = welcomeTab;
	}

	public void changing(LocationEvent event) {
		// Cancel by default; only about:blank loads unless a later branch sets doit back to true.
		if (!event.location.equals("about:blank")) {
			event.doit = false;
		}

		Logger.debug("Browser: location listener: {0}", event);

		if (event.location.startsWith("http://") || event.location.startsWith("https://")) {
			if (OnlineSettings.current.getMongoAtlasUrl().equals(event.location)) {
				TelemetryLogger.INSTANCE.logOpenedMongoAtlasLinkFromQuickstartPage();
			}
			// On Linux every web link goes to openLink, video hosts included.
			if (Platform.isLinux()) {
				welcomeTab.openLink(event.location);
			}
			else if (event.location.contains("youtube") || event.location.contains("vendor.example/videos/") || event.location.contains("shortlinks.example/quickstart-video") || event.location.contains("vimeo")) {
				event.doit = true;
			}
			else {
				welcomeTab.openLink(event.location);
			}
		}

		if (event.location.startsWith("three://connect/")) {
			welcomeTab.handleConnectLink(event.location.substring("three://connect/".length()));
		}
		else if (event.location.startsWith("three://license/")) {
			welcomeTab.handleLicenseLink(event.location.substring("three://license/".length()));
		}
	}
}
