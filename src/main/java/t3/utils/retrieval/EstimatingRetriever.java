package t3.utils.retrieval;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.CollectionStats;
import t3.utils.query.model.Namespace;
import t3.utils.connman.ServerConnection;

/**
 * This class attempts to read & convert as many documents as the supplied page
 * size in a single fetch.
 *
 */
public class EstimatingRetriever extends BaseRetriever {
    /**
     * Besides its name, this constant is also the millisecond budget used in estimateBatchSize.
     */
    private static final int MAX_DOCS_PER_PAGE = 500; // used to compute batch size.

    private final int pageSize;

    public EstimatingRetriever( final ServerConnection serverConnection,
                                final Namespace cursor,
                                final PageCallback pageCallback,
                                final int pageSize){
        super(serverConnection, cursor, pageCallback);
        this.pageSize = pageSize > 0 ? pageSize : MAX_DOCS_PER_PAGE;
        // A positive pageSize becomes the batch size directly. Only pageSize <= 0 goes to the
        // statistics estimate.
        int batchSize = pageSize;

        if(pageSize <= 0){
            // don't throw just set it to the default
            batchSize = computeBatchSize();
        }
        cursor.setBatchSize(batchSize);
    }

    /**
     * Indicates that the number of documents specified to retrieve has been
     * reached.
     *
     * @return boolean
     */
    @Override
    protected boolean limitReached() {
        // Stops after pageSize documents, counted from zero at each run().
        return yieldedCount >= pageSize;
    }

    /**
     * Uses a page size variable.
     *
     * @return int
     */
    @Override
    protected int computeBatchSize() {
        final Pair stats = connection.getStatsCache().getCollectionStats(cursor.getDatabaseName(), cursor.getCollectionName(), 3000);
        return estimateBatchSize(cursor.getDatabaseName(), cursor.getCollectionName(), stats, pageSize);
    }

    /**
     * Calculated the batch size using cached collection statistics..
     *
     * @param dbName String the name of the database
     * @param collName String the name of the collection whose statistics will be used.
     * @param stats Pair&lt;Document2, Integer&gt; stats
     * @param pageSize int the target number of documents to be retrieved
     * @return int
     */
    public static int estimateBatchSize(final String dbName, final String collName, final Pair stats, final int pageSize){
        // Also returns pageSize unchanged whenever statistics are missing or invalid.
        assert(pageSize > 0);

        // Convert the raw statistics to a usable format
        final CollectionStats collStats = RetrieverUtils.toCollectionStats(stats);
        if(collStats == null) {
            return pageSize;
        }

        final long docCount = (Long) collStats.count;
        final int avgDocSize = (Integer) collStats.avgObjSize;
        final int latency = (Integer) collStats.latency;

        // If latency alone uses up the 500 ms budget, one page per batch is used.
        if(latency >= MAX_DOCS_PER_PAGE) {
            return pageSize;
        }

        // Bytes per page. Example: pageSize 50 and avgDocSize 200 give 10000.
        final int targetPageSize = pageSize * avgDocSize;
        final int bandwidth = RetrieverUtils.estimateBandwidth(latency);

        Logger.debug(String.format("statistics for %s.%s: total document count = %d, average document size = %d, " +
                                           "page size = %d, bytes per page = %d", dbName, collName, docCount, avgDocSize,
                                   pageSize, targetPageSize));

        // Determines how long a page request takes to execute in seconds
        double pageLatency = targetPageSize / (bandwidth * 1024d);

        // Determine how many pages we can compute before exceeding a reasonable execution time (rounded down)
        int pageCount = (int) Math.max((long) Math.floor((double) (MAX_DOCS_PER_PAGE - latency) / (pageLatency * 1000d)), 1L);

        // Cap the page count at the maximum number of bytes per request
        final int MAX_BYTES_PER_REQUEST = 10000000;
        // Example: 633 pages of 10000 bytes make 6.33 MB, under the cap, so 633 * 50 = 31650
        // documents are returned.
        if(pageCount * targetPageSize > MAX_BYTES_PER_REQUEST) {
            pageCount = Math.max(MAX_BYTES_PER_REQUEST/targetPageSize, 1);
        }

        Logger.debug(String.format("by our estimate, %d page(s) will yield %d document(s) = %d byte(s) and take %.03f second(s) to fetch",
                pageCount, pageCount * pageSize, pageCount * targetPageSize, pageCount * pageLatency));

        return pageCount * pageSize;
    }
}
