package t3.utils.schema2;

/**
 * Handles completion or failure of a scan.
 */
public interface ScanCallback {

    /**
     * Exactly one of these is called per scan, with no result attached.
     */
    void onSuccess();

    void onStopped();

    void onError();
}
