/*
 * Checks licence gating with settings read from a fresh temporary directory for each test. Without
 * a licence a gated feature is refused and a "Feature not available" dialog is shown. A started
 * trial grants features until it is deactivated. Before each test the settings point at the test's
 * own directory and are reset; afterwards the property is cleared and the settings reset again, so
 * no other test sees that state.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.common.license.NoLicense;
import t3.utils.settings.AppSettings;

class AppEnvironmentTest {
    @TempDir
    Path configDir;

    @BeforeEach
    void useTempSettings() {
        System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
        AppSettings.reset();
    }

    @AfterEach
    void dropSettings() {
        System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
        AppSettings.reset();
    }

    @Test
    void withoutLicenceAGatedFeatureIsRefusedAndTheRefusalShown() {
        assertInstanceOf(NoLicense.class, AppEnvironment.getLicense());
        assertFalse(AppEnvironment.hasFeature(AppFeature.SQL_QUERY));

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        List<String> shown = new ArrayList<>();
        // Scheduled before checkFeature, whose refusal dialog opens during the call; the timer
        // then records and closes it.
        closeDialogs(display, shell, shown);
        try {
            assertFalse(AppEnvironment.checkFeature(shell, AppFeature.SQL_QUERY));
        } finally {
            // Disposing the shell also stops the polling timer at its next run.
            shell.dispose();
        }
        assertEquals(List.of("Feature not available"), shown);
    }

    @Test
    void aStartedTrialGrantsItsEditionsFeatures() {
        AppEnvironment.getLicenseManager().setTrial(true);
        assertTrue(AppEnvironment.hasFeature(AppFeature.SQL_QUERY));
        assertTrue(AppEnvironment.hasFeature(AppFeature.ORACLE_DB));

        AppEnvironment.getLicenseManager().deactivate();
        assertFalse(AppEnvironment.hasFeature(AppFeature.SQL_QUERY));
    }

    /**
     * Records the title of each dialog that opens over the parent and closes it.
     */
    private static void closeDialogs(Display display, Shell parent, List<String> shown) {
        // An anonymous class rather than a lambda, so run can reschedule itself with this, polling
        // every 100 ms until the parent shell is disposed.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                if (parent.isDisposed()) {
                    return;
                }
                // Only child shells of the parent are recorded, so other windows are left open.
                for (Shell dialog : parent.getShells()) {
                    shown.add(dialog.getText());
                    dialog.close();
                }
                display.timerExec(100, this);
            }
        });
    }
}
