package t3.utils.retrieval;

import app.utils.ProfilerFailure;

/**
 *
 * Callback interface used by retrievers to report their asynchronous
 * execution status
 *
 */
public interface PageCallback{

    /**
     * Called by the {@link BaseRetriever} instances once all documents have been
     * retrieved
     *
     * @param context ProfilerFailure the context for this procedure
     */
    void onComplete(ProfilerFailure context);

    /**
     * This method is to be called by any procedure which has been cancelled or
     * interrupted by the user.
     *
     * @param context
     */
    void onAborted(ProfilerFailure context);

    /**
     * Called by the {@link BaseRetriever} instances if an error occurs during
     * document retrieval
     *
     * @param context ProfilerFailure the context for this procedure
     * @param errorMessage String a description of the error
     */
    default void onError(ProfilerFailure context, String errorMessage) {
        // Wraps the message in a plain Exception and routes it to onFailure, so implementations
        // only need onFailure to handle both paths.
        this.onFailure(context, new Exception(errorMessage));
    }

    /**
     * Called when the procedure failed.
     * @param context ProfilerFailure
     * @param reason Throwable the cause of the failure
     */
    void onFailure(ProfilerFailure context, Throwable reason);
    
    /**
     * Informs that progress has been made. The default implementation
     * does absolutely nothing!
     * @param progressInfo A descriptive message
     * @param documentCount The number of documents retrieved thus far
     */
    default void onProgress(String progressInfo, int documentCount) {}
}
