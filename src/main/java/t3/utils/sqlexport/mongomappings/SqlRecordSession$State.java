package t3.utils.sqlexport.mongomappings;

import app.utils.ManagedComponent;

/**
 * Session lifecycle: enterFrame sets RUNNING and close sets DONE.
 */
public enum SqlRecordSession$State implements ManagedComponent {
        INITIALIZED,
        /**
         * The export is running.
         */
        RUNNING,
        /**
         * Indicates that the export has finished.
         */
        DONE;
    }
