package t3.utils.tutorial;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import app.utils.Platform;

class TutorialLocationListener extends LocationAdapter {
	final InAppTutorialTab tab;
	TutorialLocationListener(InAppTutorialTab tab) {
		this.tab = tab;
	}
	public void changing(LocationEvent locationEvent) {
		if(!locationEvent.location.equals("about:blank"))
			locationEvent.doit = false;
		Logger.debug("Browser: location listener: {0}", locationEvent);
		if(locationEvent.location.startsWith("http://") || locationEvent.location.startsWith("https://")) {
			if(Platform.isLinux()) {
				tab.openExternalLink(locationEvent.location);
			} else if(locationEvent.location.contains("youtube") || locationEvent.location.contains("dataforge.example/videos/")) {
				// playing videos should be allowed
				locationEvent.doit = true;
			} else {
				tab.openExternalLink(locationEvent.location);
			}
		}

		if(locationEvent.location.startsWith("three://tutorial/")) {
			tab.handleTutorialLink(locationEvent.location.substring("three://tutorial/".length()));
		}
	}
}
