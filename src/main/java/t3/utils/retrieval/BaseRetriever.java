package t3.utils.retrieval;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoSocketException;

import java.time.Duration;
import java.time.Instant;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.ProfilerFailure;
import app.utils.document.Document2;
import t3.utils.connman.ServerConnection;
import t3.utils.query.model.Namespace;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.DocumentReader;
import utils.docsview.TaskRunnable;

/**
 * This class is the base class for the document retrievers. It reads documents
 * from a cursor into a scan context and reports the outcome to a
 * {@link PageCallback}. Specific retrieval implementations derive from this
 * class, implement the computeBatchSize method and may override
 * {@link BaseRetriever#limitReached()}.
 * 
 */
public abstract class BaseRetriever implements TaskRunnable{
    /**
     * Base retriever. The cursor is attached and opened in the constructor, before run().
     * Subclasses bound the read through limitReached and set the batch size from computeBatchSize.
     */
    protected final ServerConnection           connection;
    protected final Namespace                  cursor;
    protected int                              scannedCount = 0;
    private final PageCallback                 listener;
    protected volatile long                    lastCursorId = 0L;
    protected volatile long                    yieldedCount = 0L;
    protected final ProfilerFailure scanContext;
    protected volatile boolean                 running      = false;
    protected volatile boolean                 stopRequested = false;
    private volatile boolean                   cancelRequested = false;
    private final DocumentReader               formatter    = new DocumentReader();

    BaseRetriever(final ServerConnection serverConnection, final Namespace cursor, final PageCallback listener){
        // Attach happens before open, and only when both cursor and connection are given.
        if (cursor != null && serverConnection != null) {
            cursor.attach(serverConnection);
        }

        this.connection = serverConnection;
        this.cursor = cursor;
        this.listener = listener;
        // The scan context is created for every instance, even when cursor is null.
        this.scanContext = new ProfilerFailure(cursor);

        if(this.cursor != null) {
            this.cursor.open(connection);
        }
    }

    private String describeSource() {
        return cursor.getDatabaseName() + "." + cursor.getCollectionName() + "@" + connection.getAddress();
    }

    @Override
    public void run() {
        // Flags and counters are reset at the start, so a second run() starts counting yielded
        // documents from zero.
        boolean isAborted = false;
        running = true;
        stopRequested = false;
        cancelRequested = false;
        yieldedCount = 0L; // reset
        final Instant startTime = Instant.now();

        Logger.debug(getClass().getSimpleName() + " starting " + cursor);

        try {
            lastCursorId = -2L;
            while(true) {
                // this is a consequence of requesting the thread to stop or
                // if its thread's interrupt flag was set to true
                if(Thread.currentThread().isInterrupted() || stopRequested) {
                    isAborted = true;
                    break;
                }

                // Only the exhaustion path marks the context exhausted and closes the cursor. A
                // stop through limitReached leaves the cursor open for a later page.
                if(!cursor.hasNext()) {// blocking
                    scanContext.markExhausted();
                    closeCursor();
                    break;
                }

                // This is checked after hasNext(), so limitReached() runs only while more
                // documents remain.
                if(limitReached()) {
                    break;
                }

                final Document doc = cursor.next();
                scanContext.incrementScanned();
                scannedCount++;
                final Document2 doc2 = DocumentConverter.convert(doc);

                String idDisplay = "";

                if(doc2.hasField("_id")) {
                    idDisplay = " {_id : " + formatter.format(doc2.getNamedNode()) + "}";
                }

                // Titles are numbered from scannedCount. A subclass that presets it shifts the
                // numbering, e.g. preset 40 gives (41) for the first document.
                doc2.setTitle("(" + scannedCount + ")" + idDisplay);

                scanContext.addDocument(doc2);

                yieldedCount++;
            }
        }catch(final ScanException e) {
            listener.onFailure(scanContext, e);
            return;
        }catch(final MongoSocketException mex) {
            // Each failure branch that returns calls onFailure only, never onAborted or
            // onComplete.
            final String errorString = "[" + describeSource() + "] Connection error!";
            listener.onFailure(scanContext, new Exception(errorString, mex));
            return;
        }catch(final MongoInterruptedException e) {
            isAborted = true;
        }catch(final MongoException mex) {
            final String errorString = "[" + describeSource() + "] Database error!";
            listener.onFailure(scanContext, new Exception(errorString, mex));
            return;
        }catch(final IllegalStateException e) {
            Logger.error(e, "Unexpected error: " + e);
            final String errorString = "[" + describeSource() + "] : Connection was closed!";
            listener.onFailure(scanContext, new Exception(errorString, e));
            return;
        }catch(final Exception e) {
            // just in case...
            Logger.error(e, "Unexpected error: " + e);
            final String errorString = "[" + describeSource() + "] : An error occurred while retrieving documents!";
            listener.onFailure(scanContext, new Exception(errorString, e));
            return;
        }catch(final OutOfMemoryError oome) {
            listener.onFailure(scanContext, new Exception("Out of heap memory.", oome));
        }finally {
            Logger.debug(getClass().getSimpleName() + " returned from " + cursor + " yielding " + yieldedCount + " document(s)");
            // Set on every exit path, so isFinished() reports true once run() has returned.
            stopRequested = true;
        }

        if(isAborted){
            listener.onAborted(scanContext);
        }
        else{
            scanContext.setDuration(Duration.between(startTime, Instant.now()));
            listener.onComplete(scanContext);
        }
    }

    /**
     *
     * In some specialized retrievers we compute the expected number of results
     * that should be returned by the query. Subclass should override the
     * method to return true when the expected number of results has been read.
     *
     * @return boolean true if no more documents should be read
     */
    protected boolean limitReached() {
        return false;
    }

    /**
     * Closes the database cursor if it is not null. <p> Does *NOT* set it to
     * null.
     */
    private void closeCursor() {
        if(cursor != null) {
            cursor.close();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelRequested;
    }

    @Override
    public boolean isFinished() {
        return stopRequested;
    }

    @Override
    public void cancel() {
        // This only raises the flags. The loop acts on it at its next check.
        cancelRequested = true;
        stopRequested = true;
    }

    /**
     * The thread may report at which cursor the retrieval is at
     *
     * @return long
     */
    @Override
    public long getDelay() {
        return lastCursorId;
    }

    /**
     * It may return the number of documents it has yielded
     *
     * @return long
     */
    @Override
    public long getPeriod() {
        // Number of documents added to the scan context during the current run.
        return yieldedCount;
    }

    protected abstract int computeBatchSize();
}
