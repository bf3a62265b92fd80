package t3.common.license.activation;

/**
 * Marks a licence manager whose licence was activated online.
 */
public interface ActivatedLicense {
}
