package t3.utils.schema2;

import java.util.Collection;

import org.bson.Document;

import app.utils.NamedThread;
import app.utils.document.Document2;
import t3.utils.sampling.SampleMode;
import t3.utils.query.model.QueryDescriptor;
import t3.utils.connman.ServerConnection;
import t3.utils.retrieval.EstimatingRetriever;
import t3.utils.schema.AbstractSchemaScanner;
import t3.utils.schema.SchemaScanHandler;
import t3.utils.schema.SchemaScanListener;

/**
 * Scans collection data to produce a schema tree. This process builds a single
 * schema by scanning examined samples from a collection.
 *
 */
public class MongoSchemaScanner extends AbstractSchemaScanner {
    private Thread     scanThread = null;
    private Runnable   scanTask   = null;

    /**
     * Creates a new default schema scanner.
     */
    public MongoSchemaScanner(){

    }

    /**
     * Spawns a new independent thread that scans a predetermined number of
     * documents and produces a schema tree. This method returns immediately and
     * submits results to the given SchemaScanListener.
     *
     * @param serverConnection
     * @param dbName
     * @param collName
     * @param limit int maximum number of documents to be scanned
     * @param liveMode config
     * @param schemaListener
     * @param sampleSize passed on to the merge of the scanned documents
     */
    @Override
    public void scanLimited(final ServerConnection serverConnection,
                            final String dbName,
                            final String collName,
                            final int limit,
                            final boolean liveMode,
                            final SchemaScanListener schemaListener,
                            final int sampleSize){

        // Returns without calling the listener and without touching enabled.
        if(serverConnection == null){
            return;
        }

        // Marks the scanner busy. ScanDoneListener resets it on every outcome.
        enabled = false;

        // sort by _id descending
        final Document sortDoc = new Document("_id", -1);
        // The limit is applied both to the query and as the retriever's page size. It caps the
        // read and sets the batch size.
        final QueryDescriptor cursor = QueryDescriptor.create(serverConnection, dbName, collName).sort(sortDoc).limit(limit);

        scanTask = new EstimatingRetriever(serverConnection, cursor, new ScanDoneListener(
                this, liveMode, sampleSize, dbName, collName, schemaListener), limit);
        // Each call replaces the stored thread and task. An earlier scan is neither stopped nor
        // joined here.
        scanThread = new NamedThread(scanTask, "SchemaScannerMongoDB::readAndScanDocuments");
        scanThread.start();
    }

    @Override
    @Deprecated()
    public void scanCollection(final ServerConnection connection,
                                                    final String dbName,
                                                    final String collName,
                                                    final boolean liveMode,
                                                    final SchemaScanHandler session,
                                                    final Collection initialDocs,
                                                    final int maxSkip,
                                                    final SampleMode direction){

        // ScanCallbackAdapter resets this on every outcome.
        enabled = false;

        final Document2 resultDoc = new Document2();
        // LAST_ENTRIES reads from the highest _id, and any other mode reads from the lowest.
        final Document sortDoc = new Document("_id", direction == SampleMode.LAST_ENTRIES ? -1 : 1);

        // No limit is set here. LiveDocumentScanner paces the reading through the session instead.
        final QueryDescriptor cursor = QueryDescriptor.create(connection, dbName, collName).sort(sortDoc);

        scanTask = new LiveDocumentScanner(this, connection, cursor, new ScanCallbackAdapter(this, session), session, resultDoc, liveMode,
                                    initialDocs, maxSkip);
        scanThread = new NamedThread(scanTask, "SchemaScannerMongoDB::LiveReadAndScanDocuments");
        scanThread.start();
    }
}
