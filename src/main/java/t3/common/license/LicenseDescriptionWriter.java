/*
 * Visitor that writes the type-specific detail lines of a license to a string consumer, each
 * indented with "       > ". LicenseDumper calls it last in writeLicense, after the common status,
 * edition and name lines. Commercial, subscription and trial licenses get field listings, a
 * missing license gets one marker line, and server and legacy licenses add nothing. Every visit
 * returns null, and output leaves only through the consumer.
 */
package t3.common.license;

import java.util.function.Consumer;

import t3.common.license.server.ServerLicense;
import t3.common.license.standalone.CommercialLicense;
import t3.common.license.subscription.SubscriptionLicense;
import t3.common.license.trial.TrialLicense;

class LicenseDescriptionWriter implements LicenseVisitor {
    /**
     * Declared without a type argument; every value this class passes to it is a String built by
     * concatenation.
     */
    final Consumer consumer;

    LicenseDescriptionWriter(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public Object visit(CommercialLicense license) {
        consumer.accept("       > License Holder:  " + license.getLicenseHolder());
        consumer.accept("       > License Key:     " + license.getLicenseKey());
        consumer.accept("       > Notes Fields:    " + license.getNotes());
        consumer.accept("       > Unique ID:       " + license.getUniqueId());
        consumer.accept("       > Quantity:        " + license.getQuantity());
        consumer.accept("       > Valid From:      " + license.getValidFrom());
        consumer.accept("       > Valid Until:     " + license.getValidUntil());
        return null;
    }

    @Override
    public Object visit(SubscriptionLicense license) {
        consumer.accept("       > License ID:      " + license.getLicenseId());
        // An auto-renewing subscription shows that flag instead of an end date, so exactly one of
        // the two lines appears.
        if (license.isAutoRenewing()) {
            consumer.accept("       > Auto-renewing");
        } else {
            consumer.accept("       > Valid Until:     " + license.getValidUntil());
        }

        consumer.accept("       > Seat edition:    " + license.getSeatEdition());

        consumer.accept("       > Non-commercial:  " + license.isFreeUse());
        consumer.accept("       > Project license: " + license.isProjectLicense());
        consumer.accept("       > Proof of concept:" + license.isProofOfConcept());
        return null;
    }

    @Override
    public Object visit(TrialLicense license) {
        consumer.accept("       > Expiration Date: " + license.getExpirationDate());
        consumer.accept("       > Days Remaining:  " + license.getDaysRemaining());
        consumer.accept("       > Issue Date:      " + license.getIssueDate());
        // The issue version may be null, in which case the line ends with an empty value instead
        // of throwing.
        consumer.accept("       > Issue Version:   " + (license.getIssueVersion() != null ? license.getIssueVersion().toVersionString() : ""));
        consumer.accept("       > Trial Duration:  " + license.getTrialDuration());
        consumer.accept("       > Is Expired:      " + license.isExpired());
        consumer.accept("       > Is Renewed:      " + license.isRenewed());
        consumer.accept("       > Is Reactivated:  " + license.isReactivated());
        return null;
    }

    /**
     * Server and legacy licenses print nothing beyond the common lines LicenseDumper has already
     * written.
     */
    @Override
    public Object visit(ServerLicense license) { return null; }

    @Override
    public Object visit(NoLicense license) { consumer.accept("       [NO LICENSE]"); return null; }
    @Override
    public Object visit(LegacyLicense license) { return null; }
}
