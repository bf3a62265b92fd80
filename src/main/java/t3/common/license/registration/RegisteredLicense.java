package t3.common.license.registration;

/**
 * Marks a licence manager whose licence was registered to a user.
 */
public interface RegisteredLicense {
}
