/*
 * Builds a dot-prefixed suffix describing a license's kind and remaining validity, which
 * UpdateManager2 appends to the license name in its update check. Each visit overload delegates to
 * the suffix method for its license class. The LicenseVisitor interface returns each result as
 * Object.
 */
package t3.utils.online;

import t3.common.license.DialogHelper;
import t3.common.license.LicenseVisitor;
import t3.common.license.NoLicenseInfo;
import t3.common.license.commercial.CommercialLicense;
import t3.common.license.subscription.CollectionConfig;
import t3.common.license.trial.TrialLicense;
import t3.common.license.unlimited.UnlimitedLicense;
import t3.utils.settings.AppSettings;

class ExpirySuffixVisitor implements LicenseVisitor {

    /**
     * Produces .<type>.until.<date>, with the date formatted by the license's own formatter.
     */
    public String untilSuffix(CommercialLicense license) {
        return "." + license.getLicenseType() + ".until." + license.getDateFormatter().format(license.getExpiryDate());
    }

    public String periodSuffix(CollectionConfig license) {
        return "." + (license.isMonthly() ? "monthly" : "annual");
    }

    /**
     * Checks initial, renewed and reactivated in that order and otherwise uses unknown. For
     * example, an initial trial with 5 days left gives .5_days_left.initial, or
     * .5_days_left.tampered.initial when AppSettings reports tampering.
     */
    public String trialSuffix(TrialLicense eldaNexLicenseInfo) {
        String name = "unknown";
        if (eldaNexLicenseInfo.isInitial()) {
            name = "initial";
        } else if (eldaNexLicenseInfo.isRenewed()) {
            name = "renewed";
        } else if (eldaNexLicenseInfo.isReactivated()) {
            name = "reactivated";
        }
        return "." + eldaNexLicenseInfo.getDaysLeft() + "_days_left." + (AppSettings.getInstance().isTampered() ? "tampered." : "") + name;
    }

    public String alwaysActiveSuffix(UnlimitedLicense license) {
        return ".always_active";
    }

    /**
     * Here the tampered flag comes from the license itself rather than AppSettings, giving
     * .0_days_left or .0_days_left.tampered.
     */
    public String zeroDaysSuffix(NoLicenseInfo license) {
        return ".0_days_left" + (license.isTampered() ? ".tampered" : "");
    }

    /**
     * Returns the same suffix as alwaysActiveSuffix, so DialogHelper and UnlimitedLicense produce
     * identical keys.
     */
    public String perpetualSuffix(DialogHelper license) {
        return ".always_active";
    }

    @Override
    public Object visit(TrialLicense eldaNexLicenseInfo) {
        return trialSuffix(eldaNexLicenseInfo);
    }

    @Override
    public Object visit(CollectionConfig mongoLicenseInfo) {
        return periodSuffix(mongoLicenseInfo);
    }

    @Override
    public Object visit(UnlimitedLicense license) {
        return alwaysActiveSuffix(license);
    }

    @Override
    public Object visit(DialogHelper commercialPlatformLicenseInfo) {
        return perpetualSuffix(commercialPlatformLicenseInfo);
    }

    @Override
    public Object visit(NoLicenseInfo noLicenseInfo) {
        return zeroDaysSuffix(noLicenseInfo);
    }

    @Override
    public Object visit(CommercialLicense license) {
        return untilSuffix(license);
    }
}
