/*
 * Declares the operations a collection scan uses: pause and stop flags, document intake,
 * completion wait and result access.
 */
package t3.utils.schema;

import app.utils.document.Document2;

public interface SchemaScanHandler {

    void setPaused(boolean paused);

    void setStopped(boolean stopped);

    boolean waitForCompletion() throws InterruptedException;

    void addDocument(Document2 document);

    Object getResult();

    boolean isFinished();
}
