/*
 * Control listener that makes the Quickstart browser visible whenever its control is resized.
 */
package t3.eldanex.gui.quickstart;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class BrowserResizeListener extends ControlAdapter {
	final CustomColorListener welcomeTab;
	final Browser browser;

	BrowserResizeListener(CustomColorListener welcomeTab, Browser browser) {
		this.welcomeTab = welcomeTab;
		this.browser = browser;
	}

	@Override public void controlResized(ControlEvent event) {
		browser.setVisible(true);
	}
}
