package eldanex.gui;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.settings.AppSettings;

/**
 * Each test runs on a config dir of its own with fresh settings; the shells it leaves are disposed afterwards.
 */
public abstract class ConfigFixture {

	@TempDir
	protected Path configDir;

	protected final Display display = Display.getDefault();

	@BeforeEach
	protected void useConfigDir() {
		// a window an earlier test left open would take the activation back from the dialogs opened here, and would
		// save its session into this test's config dir when it closes
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
	}

	@AfterEach
	protected void clearConfigDir() {
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}
}
