/*
 * Hides the tab's browser each time the control this listener is attached to is resized;
 * InAppTutorialTab registers it on Windows only.
 */
package t3.utils.tutorial;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class HideTutorialOnResizeListener extends ControlAdapter {
	final InAppTutorialTab tab;
	HideTutorialOnResizeListener(InAppTutorialTab tab) {
		this.tab = tab;
	}
	public void controlResized(ControlEvent controlEvent) {
		this.tab.browser.setVisible(false);
	}
}
