package t3.eldanex.gui.indexes;

import t3.eldanex.gui.support.JobBase;

/**
 * Class to notify other components that a collection's indexes were just modified.
 */
public class IndexNotifier extends JobBase {
    private static IndexNotifier instance;

    /**
     * Constructor is private.
     */
    private IndexNotifier() {
    }

    /**
     * Returns the singleton instance of this notifier.
     * @return  {@link IndexNotifier}
     */
    public static IndexNotifier getInstance() {
        // Lazy creation with no synchronization, so every call is expected on one thread, such as
        // the UI thread.
        if (instance == null) {
            instance = new IndexNotifier();
        }
        return instance;
    }
}
