package t3.utils.jobs.io.sink;

/**
 * The field layout of the documents an export sink receives.
 */
public interface DocumentSchema {
}
