/*
 * Makes the tab's browser visible again each time the browser itself is resized, undoing the
 * Windows resize hiding.
 */
package t3.utils.tutorial;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ShowTutorialOnResizeListener extends ControlAdapter {
	final InAppTutorialTab tab;
	ShowTutorialOnResizeListener(InAppTutorialTab tab) {
		this.tab = tab;
	}
	public void controlResized(ControlEvent controlEvent) {
		this.tab.browser.setVisible(true);
	}
}
