package t3.utils.retrieval;

import t3.utils.connman.ServerConnection;
import t3.utils.query.model.Namespace;

/**
 * A page retriever that records the number of documents to skip and the
 * current page index on its scan context.
 *
 */
public class NextPageTask extends EstimatingRetriever {

    /**
     * Creates a new instance of this retriever for the specified scan session. A cursor must be set prior to invoking start().
     * @param serverConnection ServerConnection
     * @param namespace
     * @param skipCount the number of documents the cursor already is at
     * @param currentPageIndex The current page index
     * @param docsPerPage The maximum number of documents to yield
     * @param pageCallback
     */
    public NextPageTask(final ServerConnection serverConnection, final Namespace namespace, final int skipCount, final int currentPageIndex, final int docsPerPage, final PageCallback pageCallback){
        // docsPerPage is both the cursor batch size and the yield limit used by the superclass.
        super(serverConnection, namespace, pageCallback, docsPerPage);

        // These values are only recorded on the scan context. This class does not move the cursor;
        // the caller must have it at skipCount already.
        scanContext.setSkipCount(skipCount);
        scanContext.setPageIndex(currentPageIndex);
    }
}
