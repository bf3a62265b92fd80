/*
 * Checks that the Reset Dialogs button on GeneralSettingsPage clears every don't-show-again
 * answer, the aggregation tutorial flag and the trial store's trialNeverAsk flag, while leaving an
 * unrelated key alone. The values are read after an AppSettings reset, so they must have been
 * saved.
 */
package t3.utils.gui.dialogs.settings.pages;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import eldanex.gui.ConfigFixture;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PreferencesHub;
import t3.utils.settings.PropertyStore;

class GeneralSettingsPageTest extends ConfigFixture {

	@Test
	void resetButtonClearsEveryDontShowAgainAnswerAndTheTrialFlag() {
		PropertyStore store = AppSettings.getInstance().getStore();
		store.setBoolean(AppSettings.DONT_SHOW_AGAIN_PREFIX + "closeTab", true);
		AppSettings.getInstance().setAggregationTutorialDontShowAgain(true);
		PreferencesHub.getInstance().getStore("TrialSettings").setBoolean("trialNeverAsk", true);
		store.setBoolean("other", true);
		store.save();

		Shell shell = new Shell(display);
		GeneralSettingsPage page = new GeneralSettingsPage(shell);
		Button reset = null;
		for (Control child : page.contentComposite.getChildren()) {
			if (child instanceof Button && ((Button) child).getText().startsWith("Reset Dialogs")) {
				reset = (Button) child;
			}
		}
		// The button's handler may open a dialog over the page's shell and block on it; this timer
		// closes any such child shell after 200 ms.
		display.timerExec(200, () -> {
			for (Shell s : display.getShells()) {
				if (s != shell && s.getParent() == shell) {
					s.close();
				}
			}
		});
		reset.notifyListeners(SWT.Selection, null);

		AppSettings.reset();
		AppSettings settings = AppSettings.getInstance();
		assertFalse(settings.getStore().getBoolean(AppSettings.DONT_SHOW_AGAIN_PREFIX + "closeTab"));
		assertFalse(settings.isAggregationTutorialDontShowAgain());
		// The read defaults to true, so passing means the flag was stored as false, not just
		// removed.
		assertFalse(PreferencesHub.getInstance().getStore("TrialSettings").getBoolean("trialNeverAsk", true));
		assertTrue(settings.getStore().getBoolean("other"));
	}
}
