/*
 * Tests the saving and restoring of tab state through SessionRestorer and SettingsMap. NoteState
 * describes a tab and builds a NoteTab from saved values plus a TabContext, and NoteTab turns its
 * text back into a NoteState when saved. Settings are redirected to a JUnit temporary directory,
 * and both settings singletons are reset around each test. Resetting ConfigStore between a save
 * and a read stands in for a restart.
 */
package t3.utils.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppFeature;
import t3.utils.settings.AppSettings;

class SessionRestorerTest {
	/**
	 * A per-test directory that the settings files are redirected to, so no real user
	 * configuration is read or written.
	 */
	@TempDir
	Path configDir;

	/**
	 * The saved state of a NoteTab. Its type "NoteTab" is the section name the restart test reads
	 * back, and the map constructor receives previously saved values.
	 */
	public static class NoteState extends SettingsMap {
		public NoteState() {
		}

		public NoteState(Map<?, ?> saved) {
			super(saved);
		}

		@Override
		public String getType() {
			return "NoteTab";
		}

		@Override
		public SessionRestorer createTab(TabContext context) {
			return new NoteTab(this, context);
		}
	}

	/**
	 * Behaves the same as NoteState but ties the tab to the COMPARE_AND_SYNC feature, so that
	 * restoring it depends on that feature.
	 */
	public static class CompareState extends NoteState {
		@Override
		public AppFeature getAppFeature() {
			return AppFeature.COMPARE_AND_SYNC;
		}
	}

	static class NoteTab implements SessionRestorer {
		final String text;
		final Object parent;

		NoteTab(String text) {
			this.text = text;
			this.parent = null;
		}

		/**
		 * Restores text from the saved state and takes parent from the context rather than from
		 * the saved values.
		 */
		NoteTab(NoteState state, TabContext context) {
			this.text = (String) state.get("text");
			this.parent = context.get("parent");
		}

		@Override
		public SettingsMap getState() {
			NoteState state = new NoteState();
			state.put("text", text);
			return state;
		}
	}

	@BeforeEach
	void useTempSettings() {
		// The property has to be set before the reset so that the next AppSettings instance uses
		// the temporary directory.
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		ConfigStore.reset();
	}

	@AfterEach
	void dropSettings() {
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
		ConfigStore.reset();
	}

	@Test
	void aSavedTabIsRestoredToItsClassAfterARestart() {
		// Registering the state class lets the stored section come back as a NoteState rather than
		// a plain SettingsMap, which is asserted further down.
		SettingsRegistry.register(NoteState.class);
		new NoteTab("draft").saveSession();

		// Dropping the ConfigStore instance makes the next getInstance start again, as a new
		// process would.
		ConfigStore.reset();
		SettingsMap saved = ConfigStore.getInstance().getSection("NoteTab");
		NoteTab restored = SessionRestorer.restore(NoteTab.class, saved, new TabContext("parent", "folder"));

		assertInstanceOf(NoteState.class, saved);
		assertEquals("draft", restored.text);
		assertEquals("folder", restored.parent);
	}

	@Test
	void aTabOfAFeatureTheLicenceLacksIsNotRestored() {
		CompareState state = new CompareState();
		state.put("text", "diff");

		// Restoring a CompareState is expected to give null, not a tab, in the test environment.
		assertNull(SessionRestorer.restore(NoteTab.class, state, new TabContext("parent", "folder")));
	}
}
