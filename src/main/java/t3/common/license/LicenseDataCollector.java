/*
 * Visitor that copies a commercial license's holder, company, quantity, validity window, key and
 * editions into a SupportRequest's package-private fields. Every other license kind goes to an
 * ignore overload that leaves the request's defaults untouched. SupportRequest.collectLicense
 * drives it through License.accept, and the visit has to finish before send reads those fields
 * into its Document.
 */
package t3.common.license;

import java.time.ZoneOffset;
import java.util.Date;

import t3.common.license.server.ServerLicense;
import t3.common.license.standalone.CommercialLicense;
import t3.common.license.subscription.SubscriptionLicense;
import t3.common.license.trial.TrialLicense;
import app.utils.Edition;

class LicenseDataCollector implements LicenseVisitor {
    final SupportRequest supportRequest;

    LicenseDataCollector(SupportRequest supportRequest) {
        this.supportRequest = supportRequest;
    }

    /**
     * The ignore overloads only supply a return value for the visit methods; they change nothing
     * and return null.
     */
    public Void ignore(NoLicense license) { return null; }
    public Void ignore(LegacyLicense license) { return null; }
    public Void ignore(SubscriptionLicense license) { return null; }

    public Void ignore(TrialLicense license) { return null; }

    public Void ignore(ServerLicense license) { return null; }

    public Void fillSupportRequest(CommercialLicense license) {
        supportRequest.customerName = license.getCustomerName();
        supportRequest.companyName = license.getCompanyName();
        supportRequest.numberUsers = license.getQuantity();
        // Both dates are taken as midnight UTC of the license's day, independent of the machine's
        // time zone.
        supportRequest.validFrom = Date.from(license.getValidFrom().atStartOfDay().toInstant(ZoneOffset.UTC));
        supportRequest.validUntil = Date.from(license.getValidUntil().atStartOfDay().toInstant(ZoneOffset.UTC));
        supportRequest.licenseKey = license.getLicenseKey();

        // A separator is added only before the second and later names, so two editions give "A, B"
        // and an empty set leaves edition as an empty string.
        StringBuilder sb = new StringBuilder();
        for (Edition e : license.getEditions()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }

            sb.append(e.getFullAppName());
        }
        supportRequest.edition = sb.toString();

        return null;
    }

    @Override
    public Object visit(LegacyLicense license) { return ignore(license); }

    @Override
    public Object visit(NoLicense license) { return ignore(license); }

    @Override
    public Object visit(ServerLicense license) { return ignore(license); }

    @Override
    public Object visit(TrialLicense license) { return ignore(license); }

    @Override
    public Object visit(SubscriptionLicense license) { return ignore(license); }

    @Override
    public Object visit(CommercialLicense license) { return fillSupportRequest(license); }
    
}
