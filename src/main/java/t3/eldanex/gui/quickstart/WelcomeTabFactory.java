/*
 * Chooses the Quickstart view: the browser one when embedded browsing is enabled and no earlier
 * attempt failed, otherwise the basic one.
 */
package t3.eldanex.gui.quickstart;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.settings.AppSettings;

public class WelcomeTabFactory {
	private static boolean quickstartFailed = false;

	public static DataTabFolder createWelcomeTab(Composite parent) {
		if (!quickstartFailed && AppSettings.getInstance().isEmbeddedBrowserEnabled()) {
			try {
				return CustomColorListener.create(parent);
			} catch (Exception e) {
				// Once set, the flag stays set for the rest of the process, so later calls go
				// straight to the basic view.
				quickstartFailed = true;
				Logger.error(e, "Unable to create Quickstart tab.");
			}
		}
		return BasicWelcomeTabView.create(parent);
	}
}
