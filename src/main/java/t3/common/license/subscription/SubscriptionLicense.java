/*
 * A subscription licence built from values supplied by its caller. Its status object is stored as
 * given, and both getStatus and isExpiredLicense read it. The remaining fields, such as the
 * licence id, renewal flag, seat edition and end date, are exposed to callers and never consulted
 * here.
 */
package t3.common.license.subscription;

import java.time.LocalDate;
import java.util.EnumSet;

import app.utils.Edition;
import t3.common.license.AbstractLicense;
import t3.common.license.LicenseVisitor;
import t3.common.license.StatusInfo;

/**
 * A subscription held by a signed-in account; its status is the one the licence server reports.
 */
public class SubscriptionLicense extends AbstractLicense {
    private final String licenseId;
    /**
     * Stored and returned only; expiry follows the status passed in, not this date.
     */
    private final LocalDate validUntil;
    private final boolean autoRenewing;
    /**
     * Kept apart from the edition set passed to the superclass; nothing here checks that it is one
     * of those editions.
     */
    private final Edition seatEdition;
    private final boolean freeUse;
    private final boolean projectLicense;
    private final boolean proofOfConcept;
    private final StatusInfo status;

    public SubscriptionLicense(EnumSet<Edition> editions, String licenseId, LocalDate validUntil, boolean autoRenewing,
            Edition seatEdition, boolean freeUse, boolean projectLicense, boolean proofOfConcept, StatusInfo status) {
        super("subscription", editions);
        this.licenseId = licenseId;
        this.validUntil = validUntil;
        this.autoRenewing = autoRenewing;
        this.seatEdition = seatEdition;
        this.freeUse = freeUse;
        this.projectLicense = projectLicense;
        this.proofOfConcept = proofOfConcept;
        this.status = status;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public LocalDate getValidUntil() {
        return validUntil;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public Edition getSeatEdition() {
        return seatEdition;
    }

    public boolean isProjectLicense() {
        return projectLicense;
    }

    @Override
    public boolean isFreeUse() {
        return freeUse;
    }

    @Override
    public boolean isProofOfConcept() {
        return proofOfConcept;
    }

    @Override
    public boolean isSubscription() {
        return true;
    }

    @Override
    public boolean isExpiredLicense() {
        // Expired only when the given status says LICENSE_EXPIRED.
        return status.isExpired();
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public StatusInfo getStatus() {
        return status;
    }
}
