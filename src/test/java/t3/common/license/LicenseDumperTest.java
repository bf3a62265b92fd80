/*
 * With an empty config dir of its own, the licence dump reports NO_SEAT and reaches its end
 * marker, the environment holds no licence, and compare and sync is withheld.
 */
package t3.common.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import t3.utils.settings.AppSettings;

class LicenseDumperTest {

    @TempDir
    Path configDir;

    @BeforeEach
    void useTempSettings() {
        System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
        // Reset after pointing the property at the temporary dir, so settings are loaded from
        // there and not kept from an earlier test.
        AppSettings.reset();
    }

    @AfterEach
    void dropSettings() {
        System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
        AppSettings.reset();
    }

    @Test
    void unlicensedInstallIsDumpedAsSuchAndRefused() {
        String dump = LicenseDumper.dump();
        assertTrue(dump.contains("License Status: NO_SEAT"), dump);
        assertTrue(dump.contains("END LICENSE DUMP"));
        assertTrue(AppEnvironment.getLicense().isNone());
        assertFalse(AppEnvironment.hasFeature(AppFeature.COMPARE_AND_SYNC));
    }
}
