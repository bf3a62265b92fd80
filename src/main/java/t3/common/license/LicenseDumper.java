/*
 * Builds a multi-line text report of the license state for diagnostics. dump collects lines into a
 * StringBuilder through a consumer lambda. It first writes the account manager's effective,
 * standalone, account and trial licenses, then the same for a legacy LicenseManager per Edition
 * value. writeLicense prints what all licenses share and then hands the same consumer to
 * LicenseDescriptionWriter for type-specific fields.
 */
package t3.common.license;

import java.util.function.Consumer;
import java.util.stream.Collectors;

import app.utils.AppEnvironment;
import app.utils.Edition;

public class LicenseDumper {

    public static String dump() {
        AccountLicenseManager accountLicenseManager = new AccountLicenseManager();

        StringBuilder sb = new StringBuilder();
        // Each accepted string becomes its own line, so section headers that start with "\n" leave
        // a blank line before the section.
        Consumer<String> consumer = s -> sb.append(s + "\n");

        consumer.accept(">>>>>>>>>>>>>>>>>>> BEGIN LICENSE DUMP");

        consumer.accept("App-Version: " + AppEnvironment.getVersion().toVersionString());
        consumer.accept(">>>>> Effective License");
        writeLicense(consumer, accountLicenseManager.getEffectiveLicense());
        consumer.accept("\n>>>>> Standalone License");
        writeLicense(consumer, accountLicenseManager.getStandaloneLicense());
        consumer.accept("\n>>>>> Account-Based License");
        writeLicense(consumer, accountLicenseManager.getAccountLicense());
        consumer.accept("\n>>>>> Trial License");
        writeLicense(consumer, accountLicenseManager.getTrialLicense());

        // One manager per Edition value, each using AppLicenseContext.current() and building fresh
        // providers on every getter, so the report grows with the number of editions.
        for (Edition editor : Edition.values()) {
            LicenseManager licenseManager = new LicenseManager(editor);

            consumer.accept("################## LEGACY Manager for \"" + editor + "\"");
            consumer.accept(">>>>> LEGACY Effective License");
            writeLicense(consumer, licenseManager.getEffectiveLicense());
            consumer.accept("\n>>>>> LEGACY Registered License");
            writeLicense(consumer, licenseManager.getStandaloneLicense());
            consumer.accept("\n>>>>> LEGACY Trial License");
            writeLicense(consumer, licenseManager.getTrialLicense());
        }

        consumer.accept("<<<<<<<<<<<<<<<<<<< END LICENSE DUMP");
        return sb.toString();
    }

    /**
     * license is dereferenced immediately through getStatus, so a null argument throws
     * NullPointerException.
     */
    private static void writeLicense(Consumer consumer, License license) {
        StatusInfo status = license.getStatus();
        consumer.accept("License Status: " + status.getLicenseStatus());
        consumer.accept("Title:          " + status.getTitle());

        consumer.accept("License Information:");

        // Editions are mapped to their full app names and joined with ", "; an empty set leaves
        // nothing after the label.
        consumer.accept("       > Editions :   " + String.join(", ", license.getEditions()
                .stream().map(editor -> editor.getFullAppName())
                .collect(Collectors.toList())
                .toArray(new String[] {})));
        consumer.accept("       > Name:        " + license.getName());

        license.accept(new LicenseDescriptionWriter(consumer));
    }

}
