/*
 * Turns the outcome of a limited retrieval into a schema tree for a SchemaScanListener. Completion
 * passes stopped as false, while abort and failure pass true, so the listener still receives a
 * tree built from the documents read before the stop or error. finish merges the documents
 * collected on the context using liveMode and sampleSize, titles the tree with the database and
 * collection names, and hands it to the listener.
 */
package t3.utils.schema2;

import app.utils.ProfilerFailure;
import app.utils.document.Document2;
import t3.utils.retrieval.PageCallback;
import t3.utils.schema.AbstractSchemaScanner;
import t3.utils.schema.SchemaScanListener;

/**
 * Completes a finite document scan by merging the tree, notifying the schema
 * builder and telling the owning scanner that it is available.
 */
class ScanDoneListener implements PageCallback {
    final boolean              liveMode;
    final int                  sampleSize;
    final String               databaseName;
    final String               collectionName;
    final SchemaScanListener schemaListener;
    final MongoSchemaScanner   owner;

    ScanDoneListener( MongoSchemaScanner owner,
                      final boolean liveMode,
                      final int sampleSize,
                      final String dbName,
                      final String collection,
                      final SchemaScanListener schemaListener ) {
        this.owner = owner;
        this.liveMode = liveMode;
        this.sampleSize = sampleSize;
        this.databaseName = dbName;
        this.collectionName = collection;
        this.schemaListener = schemaListener;
    }

    @Override
    public void onComplete(final ProfilerFailure context) {
        finish(context, false);
    }

    @Override
    public void onAborted(final ProfilerFailure context) {
        finish(context, true);
    }

    @Override
    public void onFailure(final ProfilerFailure context, final Throwable reason) {
        finish(context, true);
    }

    private void finish(final ProfilerFailure context, final boolean stopped) {
        // This runs before the merge, so the owning scanner is enabled again even if merging or
        // the listener throws.
        owner.enabled = true;
        final Document2 tree = AbstractSchemaScanner.mergeLimited(context.getResult().getDocuments(), liveMode, sampleSize);
        tree.setTitle(databaseName + "." + collectionName);
        schemaListener.schemaScanDone(tree, stopped);
    }
}
