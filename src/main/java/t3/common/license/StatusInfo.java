package t3.common.license;

/**
 * The state of a licence: its status and a short title for it.
 */
public class StatusInfo {
    private final LicenseStatus licenseStatus;
    private final String title;

    public StatusInfo(LicenseStatus licenseStatus, String title) {
        this.licenseStatus = licenseStatus;
        this.title = title;
    }

    public LicenseStatus getLicenseStatus() {
        return licenseStatus;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only an active licence may be used.
     */
    public boolean isActive() {
        return licenseStatus == LicenseStatus.ACTIVE;
    }

    /**
     * A valid licence is active, or would be if the user had not switched it off.
     */
    public boolean isValid() {
        // DISABLED_BY_USER counts as valid but not as active.
        return licenseStatus == LicenseStatus.ACTIVE || licenseStatus == LicenseStatus.DISABLED_BY_USER;
    }

    public boolean isExpired() {
        // Only LICENSE_EXPIRED; a legacy or missing licence does not count as expired.
        return licenseStatus == LicenseStatus.LICENSE_EXPIRED;
    }
}
