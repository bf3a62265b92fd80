/*
 * Checks which licence LicenseManager treats as effective. A subclass with fixed standalone and
 * trial licences shows the order: an active licence first, otherwise the first that is not the
 * none licence, standalone before trial. Real settings in a temporary config dir show that a
 * started trial is stored and can be switched off. A fixed context keeps every result independent
 * of the clock.
 */
package t3.common.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.util.EnumSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.Edition;
import t3.common.license.standalone.CommercialLicense;
import t3.common.license.trial.TrialLicense;
import t3.utils.connman.version.AppVersion;
import t3.utils.settings.AppSettings;

class LicenseManagerTest {
    /**
     * A fixed now lying between the two validity ends used below, so one commercial licence is
     * expired and the other active.
     */
    private static final Instant NOW = Instant.parse("2025-03-01T00:00:00Z");
    private static final AppLicenseContext CONTEXT = new AppLicenseContext(AppVersion.of(1, 0, 0),
            Instant.parse("2025-01-01T00:00:00Z"), NOW);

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
    void withoutLicenceTheEffectiveLicenceIsNone() {
        License license = new LicenseManager(Edition.ENTERPRISE, CONTEXT).getEffectiveLicense();
        assertInstanceOf(NoLicense.class, license);
        assertFalse(license.getStatus().isActive());
    }

    @Test
    void activeLicenceWinsThenFirstNonNone() {
        License expiredCommercial = commercial(LocalDate.of(2024, 12, 31));
        License activeCommercial = commercial(LocalDate.of(2025, 12, 31));
        License activeTrial = trial(true);
        License offTrial = trial(false);

        // Active commercial beats active trial; expired commercial yields to active trial; with
        // neither active the expired standalone still beats an inactive trial; and a none
        // standalone leaves the inactive trial.
        assertSame(activeCommercial, manager(activeCommercial, activeTrial).getEffectiveLicense());
        assertSame(activeTrial, manager(expiredCommercial, activeTrial).getEffectiveLicense());
        assertSame(expiredCommercial, manager(expiredCommercial, offTrial).getEffectiveLicense());
        assertSame(offTrial, manager(License.NONE_LICENSE, offTrial).getEffectiveLicense());
    }

    @Test
    void trialExistsOnceStartedAndCanBeSwitchedOff() {
        LicenseManager manager = new LicenseManager(Edition.ENTERPRISE, CONTEXT);
        manager.setTrial(true);
        // Settings are dropped from memory, so the trial found next must come from what setTrial
        // stored.
        AppSettings.reset();

        License trial = manager.getEffectiveLicense();
        assertTrue(trial.isTrialLicense());
        assertTrue(trial.getStatus().isActive());
        assertSame(Edition.ENTERPRISE, trial.getEdition());

        manager.deactivate();
        assertFalse(manager.getEffectiveLicense().getStatus().isActive());
        // Switched off, the trial is no longer active, yet the manager still reports itself valid.
        assertTrue(manager.isValid());
    }

    private static LicenseManager manager(License standalone, License trial) {
        // Overriding both getters keeps stored settings out of the choice; this holds only while
        // getEffectiveLicense reads licences through these overridable methods.
        return new LicenseManager(Edition.ENTERPRISE, CONTEXT) {
            @Override
            public License getStandaloneLicense() {
                return standalone;
            }

            @Override
            public License getTrialLicense() {
                return trial;
            }
        };
    }

    private static License commercial(LocalDate validUntil) {
        return new CommercialLicense(EnumSet.of(Edition.PRO), "key", "customer", "company", "holder", "", "id", 1,
                LocalDate.of(2024, 1, 1), validUntil, LocalDate.of(2025, 1, 1));
    }

    /**
     * A trial begun one day (86400 seconds) before the fixed now, with its on flag given by the
     * caller.
     */
    private static License trial(boolean active) {
        return new TrialLicense(EnumSet.of(Edition.ENTERPRISE), NOW.minusSeconds(86400), AppVersion.of(1, 0, 0), 30, NOW,
                active);
    }
}
