/*
 * Reports whether this install's trial is running or has expired, judged from the trial licence
 * the licence manager returned when this object was built.
 */
package t3.common.license;

import app.utils.AppEnvironment;

/**
 * The state of this install's trial.
 */
public class TrialStatus {
    private final License trial = AppEnvironment.getLicenseManager().getTrialLicense();

    public boolean isTrialActive() {
        // Both must hold, so an active licence that is not a trial never counts as a running
        // trial.
        return trial.isTrialLicense() && trial.getStatus().isActive();
    }

    public boolean isExpired() {
        return trial.getStatus().isExpired();
    }
}
