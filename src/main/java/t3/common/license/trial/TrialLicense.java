/*
 * A trial licence that computes its expiry, days left and status from its start instant, its
 * length in days and a current time fixed when it is built. Because that time never changes, an
 * instance does not age; a newer answer needs a new instance, which TrialLicenseProvider builds on
 * each refresh.
 */
package t3.common.license.trial;

import java.time.Duration;
import java.time.Instant;
import java.util.EnumSet;

import app.utils.Edition;
import t3.common.license.AbstractLicense;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.common.license.StatusInfo;
import t3.utils.connman.version.AppVersion;

/**
 * A trial started on this machine: it grants its editions for a number of days from its start.
 */
public class TrialLicense extends AbstractLicense {
    private final Instant issueDate;
    private final AppVersion issueVersion;
    private final int trialDuration;
    /**
     * Fixed at construction; every time-based answer below is measured against this instant.
     */
    private final Instant currentTime;
    private final boolean active;

    public TrialLicense(EnumSet<Edition> editions, Instant issueDate, AppVersion issueVersion, int trialDuration,
            Instant currentTime, boolean active) {
        super("trial", editions);
        this.issueDate = issueDate;
        this.issueVersion = issueVersion;
        this.trialDuration = trialDuration;
        this.currentTime = currentTime;
        this.active = active;
    }

    public Instant getIssueDate() {
        return issueDate;
    }

    public AppVersion getIssueVersion() {
        return issueVersion;
    }

    /**
     * The length of the trial in days.
     */
    public int getTrialDuration() {
        return trialDuration;
    }

    public Instant getExpirationDate() {
        // The start plus the trial length in days; a 30-day trial ends exactly 30 days after its
        // start instant.
        return issueDate.plus(Duration.ofDays(trialDuration));
    }

    public long getDaysRemaining() {
        // toDays truncates, so 19.5 days left reads as 19; after the end the duration is negative
        // and is clamped to 0.
        return Math.max(0, Duration.between(currentTime, getExpirationDate()).toDays());
    }

    public boolean isExpired() {
        // At the end instant itself the trial already counts as expired, because isBefore is
        // strict.
        return !currentTime.isBefore(getExpirationDate());
    }

    public boolean isRenewed() {
        return false;
    }

    public boolean isReactivated() {
        return false;
    }

    @Override
    public boolean isTrialLicense() {
        return true;
    }

    @Override
    public boolean isExpiredLicense() {
        return isExpired();
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public StatusInfo getStatus() {
        // Expiry is checked first, so an expired trial that was also switched off reads as
        // expired. A switched-off trial that has not expired gets DISABLED_BY_USER, which
        // StatusInfo.isValid still accepts.
        if (isExpired()) {
            return new StatusInfo(LicenseStatus.LICENSE_EXPIRED, "Trial expired");
        }
        if (!active) {
            return new StatusInfo(LicenseStatus.DISABLED_BY_USER, "Trial switched off");
        }
        return new StatusInfo(LicenseStatus.ACTIVE, "Trial: " + getDaysRemaining() + " days remaining");
    }
}
