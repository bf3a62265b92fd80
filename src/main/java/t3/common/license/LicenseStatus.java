/*
 * ACTIVE permits use; each other constant names a denial reason or a legacy license type.
 */
package t3.common.license;

public enum LicenseStatus {
    // Usage
    ACTIVE,

    // Denied:
    LICENSE_EXPIRED,

    USAGE_TOKEN_EXPIRED,
    MACHINE_LIMIT_REACHED,
    NO_SEAT,
    DISABLED_BY_USER,

    // Unexpected
    USAGE_DENIED_UNKNOWN_REASON,

    // Legacy license
    DEPRECATED_LICENSE_TYPE
}
