/*
 * Per-edition facade over a standalone provider and a trial provider that share one
 * AppLicenseContext. Every getter and action builds a fresh provider, so the manager holds no
 * license state itself; anything that persists lives behind the providers. getEffectiveLicense
 * combines the two, with standalone taking precedence. testAllLicenses sweeps editions and
 * versions and calls refresh for each combination.
 */
package t3.common.license;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.common.license.standalone.StandaloneLicenseProvider;
import t3.common.license.trial.TrialLicenseProvider;
import app.utils.Edition;
import t3.utils.connman.version.AppVersion;

public class LicenseManager {
    private final Edition edition;
    /**
     * Fixed at construction; with the one-argument constructor it is the version and time of that
     * moment, used by every provider this manager creates afterwards.
     */
    private final AppLicenseContext context;

    public LicenseManager(Edition edition) {
        this(edition, AppLicenseContext.current());
    }

    public LicenseManager(Edition edition, AppLicenseContext context) {
        this.edition = edition;
        this.context = context;
    }

    public Edition getEdition() {
        return edition;
    }

    /**
     * Validity, activation and clearing all go to the trial provider; only applyKey goes to the
     * standalone provider.
     */
    public boolean isValid() {
        return getTrialProvider().isValid();
    }

    public void deactivate() {
        setActive(false);
    }

    public void setActive(boolean isActive) {
        getTrialProvider().setActive(isActive);
    }

    public void clearLicense() {
        getTrialProvider().clear();
    }

    public void applyKey(String licenseKey) {
        getStandaloneProvider().applyKey(licenseKey);
    }

    /**
     * Returns the first active license, standalone before trial. If neither is active, it returns
     * the first that is not the none license even though it is inactive, and NONE_LICENSE only
     * when both are none. For example, an expired standalone and an active trial yield the trial,
     * while two expired licenses yield the standalone. Each call builds two new providers, so the
     * answer reflects provider state at call time.
     */
    public License getEffectiveLicense() {
        List<License> providers = Lists.newArrayList(getStandaloneLicense(), getTrialLicense());

        Optional<License> activeLicense = providers.stream()
                .filter(s -> s.getStatus().isActive())
                .findFirst();

        if (activeLicense.isPresent()) {
            return activeLicense.get();
        }

        return providers.stream()
                .filter(s -> !s.isNone()).findFirst()
                .orElse(License.NONE_LICENSE);
    }

    public License getStandaloneLicense() { return getStandaloneProvider().getLicense(); }
    public License getTrialLicense() { return getTrialProvider().getLicense(); }

    public void setTrial(boolean value) { getTrialProvider().setTrial(value); }

    public boolean isTrialValid() { return getTrialProvider().getLicense().getStatus().isValid(); }
    public boolean isTrialExpired() { return getTrialProvider().getLicense().getStatus().isExpired(); }

    /**
     * Majors are 4, 5 and every year from 2018 through next year, which is (current year − 2014)
     * majors. Each is paired with minors 0 to 13, giving 14 contexts per major and edition. Each
     * context keeps the current issue date and time, and refresh runs on both providers for every
     * context.
     */
    public static void testAllLicenses() {
        AppLicenseContext currentContext = AppLicenseContext.current();

        List<Integer> appVersionsToTest = new ArrayList<>();
        appVersionsToTest.add(4);
        appVersionsToTest.add(5);
        for (int i = 2018; i <= LocalDate.now().getYear() + 1 ; i++) {
            appVersionsToTest.add(i);
        }

        for (Edition e : Edition.values()) {
            for (int majorVersion : appVersionsToTest) {
                for (int i = 0; i <= 13; i++) {
                    AppLicenseContext newContext = new AppLicenseContext(AppVersion.ofMajorMinor(majorVersion, i),
                            currentContext.getIssueDate(),
                            currentContext.getCurrentTime());
                    LicenseManager licenseManager = new LicenseManager(e, newContext);
                    licenseManager.refresh();
                }
            }
        }
    }

    /**
     * The standalone provider is refreshed before the trial provider, each a new instance bound to
     * this manager's context.
     */
    public void refresh() {
        getStandaloneProvider().refresh();
        getTrialProvider().refresh();
    }

    public StandaloneLicenseProvider getStandaloneProvider() {
        return new StandaloneLicenseProvider(context, edition);
    }

    public TrialLicenseProvider getTrialProvider() {
        return new TrialLicenseProvider(context, edition);
    }
}
