package t3.utils.schema2;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.Document2;
import t3.utils.query.model.Namespace;
import t3.utils.connman.ServerConnection;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.DocumentReader;

/**
 * Reads the documents of a cursor, converts each into a Document2 and hands it
 * to {@link #onDocument}. The outcome is reported to a {@link ScanCallback}.
 *
 * @implNote Uses DocumentConverter to convert the Mongo documents
 */
abstract class DocumentScanner implements Runnable {
    /**
     * Reads documents on the thread that calls run(). The constructor opens the cursor, and a null
     * cursor throws there.
     */
    protected final ServerConnection connection;
    protected final Namespace cursor;
    protected ScanCallback callback;
    private final DocumentReader formatter = new DocumentReader();

    /**
     * Creates a new DocumentScanner.
     *
     * @param connection The connection of the server.
     * @param cursor The cursor to read from
     * @param scanCallback
     */
    public DocumentScanner(final ServerConnection connection, final Namespace cursor, final ScanCallback scanCallback){
        if(cursor != null && connection != null) {
            cursor.attach(connection);
        }

        this.connection = connection;
        this.cursor = cursor;
        this.callback = scanCallback;
        // This open is not guarded like the attach above, so a null cursor throws
        // NullPointerException.
        this.cursor.open(this.connection);
    }

    /**
     * Reads documents until the cursor is exhausted, the limit is reached or
     * the thread is interrupted. An interruption is reported as stopped, a
     * failure as an error and everything else as success.
     */
    @Override
    public void run(){
        boolean isAborted = false;

        Logger.debug(getClass().getSimpleName() + " starting " + cursor);

        try {
            int docCount = 0;
            while(true) {
                // Interruption is checked only here between documents. limitReached() can block
                // longer.
                if(Thread.currentThread().isInterrupted()) {
                    isAborted = true;
                    break;
                }

                if(!cursor.hasNext()) {// blocking
                    break;
                }

                // An InterruptedException thrown here is reported through onStopped.
                if(limitReached()) {
                    break;
                }

                final Document doc = cursor.next();
                docCount++;
                final Document2 doc2 = DocumentConverter.convert(doc);

                // The title always includes an _id part, whether or not the document has that
                // field.
                doc2.setTitle("(" + (docCount) + ") {_id : " + formatter.format(doc2.getNamedNode()) + "}");

                // The hook receives both the converted and the original document.
                onDocument(doc2, doc);
            }
        }catch(final MongoInterruptedException mie) {
            isAborted = true;

        }catch(final InterruptedException ie) {
            Thread.currentThread().interrupt();
            isAborted = true;

        }catch(final MongoException mex){
            // Failure paths return early, so exactly one callback method runs per scan.
            callback.onError();
            return;
        }catch(final Exception e){
            // just in case...
            Logger.error(e, "Unexpected error: " + e);
            callback.onError();
            return;
        }
        finally{
            closeCursor();
            Logger.debug(getClass().getSimpleName() + " returned from " + cursor);
        }

        // this is a consequence of the thread's interrupt flag being set to true
        if(isAborted){
            callback.onStopped();
        }else{
            callback.onSuccess();
        }
    }

    /**
     * Subclasses that have a limit set to the number of documents should override
     * this method and return true once the set limit has been reached.
     *
     * @throws InterruptedException if interrupted while waiting.
     */
    abstract protected boolean limitReached() throws InterruptedException;

    /**
     * Closes the database cursor
     */
    private void closeCursor(){
        if(cursor != null) {
            cursor.close();
        }
    }

    /**
     * Default is a no-op. It is called once per document, after the title is set.
     */
    protected void onDocument(Document2 doc2, Document doc){

    }
}
