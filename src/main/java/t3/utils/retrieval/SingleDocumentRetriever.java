package t3.utils.retrieval;

import t3.utils.connman.ServerConnection;
import t3.utils.query.model.QueryDescriptor;

/**
 * A document retriever that returns just one document.
 *
 */
public class SingleDocumentRetriever extends BaseRetriever {
    
    /**
     * Creates a new instance of this retriever for the specified scan session.
     * The query must have a limit of 1 or creation will fail.
     * 
     * @param serverConnection The connection and session.
     * @param cursor
     * @param pageCallback The callbacks.
     */
    public SingleDocumentRetriever( final ServerConnection serverConnection,
                                              final QueryDescriptor cursor,
                                              final PageCallback pageCallback) {
        super(serverConnection, cursor, pageCallback);
        
        // This check runs after the superclass constructor, which has already attached and opened
        // the cursor. A limit other than 1 throws with the cursor open.
        if(cursor.getLimit() == 1) {
            this.cursor.setBatchSize(computeBatchSize());
        }else{
            throw new IllegalArgumentException("expected limit(1)");
        }
    }

    /**
     *
     * @return int For the single doc retriever size is forced to 1
     */
    @Override
    protected int computeBatchSize() {
    // With a limit of 1, a batch of one document matches the result size.
    return 1;
    }
}
