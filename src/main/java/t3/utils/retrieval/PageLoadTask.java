/*
 * Sets up an EstimatingRetriever that reads at most pageSize documents and records docCount as
 * both the skip count and the page index on its scan context.
 */
package t3.utils.retrieval;

import t3.utils.query.model.Namespace;
import t3.utils.connman.ServerConnection;

/**
 * A page retriever whose document numbering starts at the given page index.
 *
 */
public class PageLoadTask extends EstimatingRetriever {
    public PageLoadTask(final ServerConnection serverConnection,
                         final Namespace dbCursor,
                         final int pageIndex, final int pageSize,
                         final int docCount,
                         final PageCallback pageCallback){
        super(serverConnection, dbCursor, pageCallback, pageSize);

        // run() increments scannedCount before titling each document, so a pageIndex of 40 makes
        // the first title start with "(41)".
        this.scannedCount = pageIndex;
        scanContext.setSkipCount(docCount);
        scanContext.setPageIndex(docCount);
    }
}
