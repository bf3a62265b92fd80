package t3.utils.schema2;

import java.util.Collection;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.Document2;
import t3.utils.query.model.Namespace;
import t3.utils.connman.ServerConnection;
import t3.utils.mongo.DocumentConverter;
import t3.utils.schema.AbstractSchemaScanner;
import t3.utils.schema.SchemaScanHandler;

/**
 * A {@link DocumentScanner} used by
 * {@link MongoSchemaScanner#scanCollection collection scan} that merges every
 * scanned document into a single result document and hands it to the session.
 */
class LiveDocumentScanner extends DocumentScanner {
    /**
     * The current session.
     */
    final SchemaScanHandler session;

    /**
     * The result that all scanned documents are merged into.
     */
    final Document2 resultDoc;

    /**
     * Passed on when merging documents into the result.
     */
    final boolean liveMode;

    /**
     * The initial state that documents are merged into before the scan begins.
     */
    final Collection initialDocs;

    /**
     * The number of documents to read without waiting on the session when the
     * result is not empty.
     */
    final int maxSkip;

    /**
     * The scanner that owns this runnable.
     */
    final MongoSchemaScanner owner;

    /**
     * A countdown of the documents that can still be read without waiting on
     * the session. Set to <code>maxSkip</code> before the scan starts if the
     * result is not empty.
     */
    int skipCount = 0;

    /**
     * Creates a new instance of this scanner for the specified scan session. A
     * cursor must be set prior to invoking start().
     *
     * @param owner The scanner that owns this runnable.
     * @param serverConnection The server connection.
     * @param cursor The cursor to read from.
     * @param scanCallback Returned by the scanner.
     * @param session The scan session.
     * @param resultDoc The document in which scans will be merged.
     * @param liveMode passed on when merging documents.
     * @param initialDocs Initial state that documents merge into before
     * iterating.
     * @param maxSkip The number of documents to read without waiting.
     */
    LiveDocumentScanner( final MongoSchemaScanner owner,
                         final ServerConnection serverConnection,
                         final Namespace cursor,
                         final ScanCallback scanCallback,
                         final SchemaScanHandler session,
                         final Document2 resultDoc,
                         final boolean liveMode,
                         final Collection initialDocs,
                         final int maxSkip ) {
        super(serverConnection, cursor, scanCallback);
        this.owner = owner;
        this.session = session;
        this.resultDoc = resultDoc;
        this.liveMode = liveMode;
        this.initialDocs = initialDocs;
        this.maxSkip = maxSkip;
    }

    // Scanning methods.
    @Override
    protected void onDocument(Document2 doc2, final Document doc) {
        if(doc2 == null) {
            doc2 = DocumentConverter.convert(doc);
        }
        // Same lock as the initial merge in run(). Readers of session.getResult() never see a
        // half-merged resultDoc.
        synchronized(session.getResult())
        {
            // merge into result
            if(doc2 != null) {
                // Every document is merged into one shared resultDoc.
                AbstractSchemaScanner.mergeInto(resultDoc, doc2, liveMode);
            }

            // Counts documents merged so far, updated under the session lock.
            owner.batchSize++;
            // The accumulated resultDoc is passed each time, not the single document.
            session.addDocument(resultDoc);
        }
        super.onDocument(doc2, doc);
    }

    /**
     *
     * @return true if the root runnable e.g. {@link #run} should terminate.
     * False indicates that is should continue scanning.
     * @throws InterruptedException from within session.waitForCompletion.
     */
    @Override
    protected boolean limitReached() throws InterruptedException {
        // The first maxSkip documents are read without waiting. After that, every document waits
        // on the session, and a true result ends the scan.
        if(skipCount > 0) {
            skipCount--;
            return false;
        }else{
            return session.waitForCompletion();
        }
    }

    @Override
    public void run() {
        // Held paused for the whole run and released at the end, also when an Exception is caught.
        session.setPaused(true);
        try {
            // merge in first documents
            if(initialDocs != null && !initialDocs.isEmpty()) {
                synchronized(session.getResult())
                {
                    // Unchecked cast. A non-Document2 element throws ClassCastException, which is
                    // logged below, and the scan does not run.
                    for(final Document2 doc : (Collection<Document2>)initialDocs)
                    {
                        AbstractSchemaScanner.mergeInto(resultDoc, doc, liveMode);
                    }

                    session.addDocument(resultDoc);
                }
            }

            // restart the per-cursor skip count
            if(!resultDoc.isEmpty()) {
                skipCount = maxSkip;
            }

            if(skipCount > 0 || !session.isFinished()) {
                super.run();
            }else{
                // nothing to do, just notify the completion listener
                session.setStopped(false);
            }
        }catch(final Exception e) {
            // Exceptions that reach here are only logged. No callback or session stop is issued
            // for them.
            Logger.error(e, "Problem with DocumentRetriever");
        }

        session.setPaused(false);
    }
}
