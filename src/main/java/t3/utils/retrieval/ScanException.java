package t3.utils.retrieval;

/**
 * Reported to the callback as the failure of a retrieval.
 */
public class ScanException extends RuntimeException{

    /**
     * Creates a new exception with a message and a cause.
     *
     * @param message
     * @param cause
     */
    public ScanException(final String message, final Throwable cause){
        // Unchecked. BaseRetriever.run passes it to onFailure without wrapping it.
        super(message, cause);
    }
}
