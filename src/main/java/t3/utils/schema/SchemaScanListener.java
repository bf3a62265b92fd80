package t3.utils.schema;

import app.utils.document.Document2;

/**
 * Receives the merged schema document when a scan ends, with a cancellation flag.
 */
public interface SchemaScanListener {
    void schemaScanDone(Document2 schema, boolean cancelled);
}
