package t3.sync;

/**
 * The empty change set a job starts with, before any scan has run.
 */
public class DefaultChangeSet extends ChangeSet {
    /**
     * No comparison config exists before a scan, so null is passed.
     */
    public DefaultChangeSet() {
        super(null);
    }
}
