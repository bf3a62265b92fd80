package t3.utils.sqlexport.mongomappings;

import app.utils.ManagedComponent;

/**
 * Message severity. The ordinal indexes the per-type counters in Log.
 */
public enum SqlRecordSession$Log$Message$Type implements ManagedComponent {

            INFO,
            WARNING,
            ERROR;}
