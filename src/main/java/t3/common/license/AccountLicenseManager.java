package t3.common.license;

import app.utils.AppEnvironment;

/**
 * Adds the licence of the signed-in account to the licences of {@link LicenseManager}. Account licences come from the
 * licence server, which this build does not reach, so the account holds none.
 */
public class AccountLicenseManager {
    private final LicenseManager licenseManager;

    public AccountLicenseManager() {
        // The licence manager is taken once, when this object is created.
        this.licenseManager = AppEnvironment.getLicenseManager();
    }

    public License getAccountLicense() {
        // Always the no-licence value, which is never active, so getEffectiveLicense always goes
        // to the licence manager.
        return License.NONE_LICENSE;
    }

    public License getStandaloneLicense() {
        return licenseManager.getStandaloneLicense();
    }

    public License getTrialLicense() {
        return licenseManager.getTrialLicense();
    }

    /**
     * An active account licence comes first; otherwise the licence manager decides.
     */
    public License getEffectiveLicense() {
        License account = getAccountLicense();
        return account.getStatus().isActive() ? account : licenseManager.getEffectiveLicense();
    }
}
