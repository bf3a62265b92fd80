package t3.utils.schema2;

import t3.utils.schema.SchemaScanHandler;

/**
 * Translates a document scanner callback into a {@link SchemaScanHandler}
 * completion event.
 */
class ScanCallbackAdapter implements ScanCallback {
    /**
     * The session's handler.
     */
    final SchemaScanHandler session;

    /**
     * The scanner doing the scan.
     */
    final MongoSchemaScanner owner;

    /**
     * Creates a new callback adapter.
     *
     * @param owner The scanner.
     * @param session The scan session.
     */
    ScanCallbackAdapter( final MongoSchemaScanner owner, final SchemaScanHandler session ) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onSuccess() {
        // Success maps to not stopped. A stop and an error both map to stopped, so the handler
        // cannot tell them apart.
        finish(false);
    }

    @Override
    public void onStopped() {
        finish(true);
    }

    @Override
    public void onError() {
        finish(true);
    }

    /**
     * Marks the scanner as available and informs the session's handler that a
     * scan has completed. Errors are reported as stopped.
     *
     * @param stopped Whether the scan stopped or completed.
     */
    private void finish(final boolean stopped) {
        // Resets the flag that scanLimited and scanCollection clear, marking the owner available
        // again.
        owner.enabled = true;
        session.setStopped(stopped);
    }
}
