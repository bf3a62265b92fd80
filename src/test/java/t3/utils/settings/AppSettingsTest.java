/*
 * Checks that AppSettings values survive a restart, simulated by AppSettings.reset(). Each test
 * redirects the configuration to a JUnit temporary directory through a system property and resets
 * the singleton before and after, so tests never share state. The values covered include view
 * type, auto-size mode, feature counters, a PreferencesHub store flag, and the dont-show-again
 * flags.
 */
package t3.utils.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.settings.view.SettingsViewType;
import utils.docsview.ViewMode;

class AppSettingsTest {
	@TempDir
	Path configDir;

	@BeforeEach
	void useTempSettings() {
		// The directory property must be set before the reset so that the first getInstance()
		// reads and writes only the temporary directory.
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
	}

	@AfterEach
	void dropSettings() {
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	@Test
	void settingsSurviveARestart() {
		AppSettings settings = AppSettings.getInstance();
		settings.setViewType(SettingsViewType.JSON_VIEW);
		settings.setAutoSizeMode(ViewMode.FULL_VALUES);
		settings.getCounters().setInt("feature_tour_sql_tab", 1);
		// The trial flag lives in a separate PreferencesHub store, and the test expects it to
		// persist across the restart as well.
		PreferencesHub.getInstance().getStore("TrialSettings").setBoolean("trialNeverAsk", true);
		// Everything is saved explicitly before the reset, so the restarted instance sees these
		// values.
		settings.save();

		AppSettings.reset();
		AppSettings restarted = AppSettings.getInstance();

		assertEquals(SettingsViewType.JSON_VIEW, restarted.getViewType());
		assertEquals(ViewMode.FULL_VALUES, restarted.getAutoSizeMode());
		assertEquals(1, restarted.getCounters().getInt("feature_tour_sql_tab"));
		assertEquals(true, PreferencesHub.getInstance().getStore("TrialSettings").getBoolean("trialNeverAsk"));
	}

	@Test
	void resettingDontShowAgainKeepsTheOtherSettings() {
		AppSettings settings = AppSettings.getInstance();
		settings.setAggregationTutorialDontShowAgain(true);
		settings.setViewType(SettingsViewType.TABLE_VIEW);

		// No save precedes this reset, so the test expects resetAll, or the setters, to persist by
		// themselves. The flag is cleared while the TABLE_VIEW view type is kept.
		settings.getDontShowAgainSettings().resetAll();
		AppSettings.reset();

		assertFalse(AppSettings.getInstance().isAggregationTutorialDontShowAgain());
		assertEquals(SettingsViewType.TABLE_VIEW, AppSettings.getInstance().getViewType());
	}
}
