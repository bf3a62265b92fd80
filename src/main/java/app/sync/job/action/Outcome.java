/*
 * Pairs the change set a write action built with the tracker holding each document's old and new
 * states.
 */
package app.sync.job.action;

import t3.sync.ChangeSet;
import t3.sync.tracking.ChangeTracker;

class Outcome {
    final ChangeSet changes;
    final ChangeTracker batch;

    public Outcome(ChangeSet changes, ChangeTracker batch) {
        this.changes = changes;
        this.batch = batch;
    }
}
