package t3.utils.tutorial;

import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;

/**
 * Fills the tutorial page in once it has loaded: origin, title, subtitle, video, steps, button and checkbox.
 */
class ColorSelectionListener extends ProgressAdapter {
	final InAppTutorialTab tab;

	ColorSelectionListener(InAppTutorialTab tab) {
		this.tab = tab;
	}

	@Override
	public void completed(ProgressEvent event) {
		// All parts go into one script, run by a single call each time a page load completes. The
		// whole script runs again on every completed load.
		StringBuilder script = new StringBuilder();
		tab.appendOrigin(script);
		tab.appendTitle(script);
		tab.appendSubtitle(script);
		tab.appendVideo(script);
		tab.appendSteps(script);
		tab.appendButtonText(script);
		tab.appendCheckbox(script);
		tab.executeScript(script.toString());
	}
}
