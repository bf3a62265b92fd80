/*
 * Replaces a document on the server through the controller and, if the replace changed anything,
 * reads the stored version back by its id with the given projection. The reloaded copy takes the
 * old document's name and node name. It is handed back through the first slot of the caller's
 * array, since execute returns nothing.
 */
package utils.docsview;

import com.mongodb.client.MongoCollection;

import java.util.function.BiConsumer;

import org.pmw.tinylog.Logger;

import t3.history.model.OperationOptions;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.DocumentReader;
import t3.utils.connman.ServerConnection;
import app.utils.document.Document2;

/**
 * Background task for updating a document and reloading it afterwards
 */
class RefreshDocumentTask extends DocsViewControllerTask {

    final DocsViewController controller;
    final ServerConnection connection;
    final String databaseName;
    final String collectionName;
    final Document2 oldDocument;
    final Document2 newDocument;
    final BiConsumer updateCallback;
    final OperationOptions options;
    final org.bson.Document projection;
    final Document2[] resultHolder;

    RefreshDocumentTask(DocsViewController controller, ServerConnection connection, String databaseName, String collectionName, Document2 oldDocument,
                        Document2 newDocument, BiConsumer updateCallback, OperationOptions options,
                        org.bson.Document projection, Document2[] resultHolder) {
        super(controller);
        this.controller = controller;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.oldDocument = oldDocument;
        this.newDocument = newDocument;
        this.updateCallback = updateCallback;
        this.options = options;
        this.projection = projection;
        this.resultHolder = resultHolder;
    }

    @Override
    public void execute() {
        this.modifiedCount = controller.replaceDocument(connection, databaseName, collectionName, oldDocument, newDocument, updateCallback, options);
        // If nothing was modified there is nothing to reload, so resultHolder keeps whatever it
        // held before.
        if (modifiedCount < 1)
            return;
        MongoCollection<org.bson.Document> collection = controller.getCollection(connection, databaseName, collectionName);
        Object oldId = oldDocument.getDocumentId();
        // This local oldDocument shadows the field, so the field is reached through
        // this.oldDocument further down.
        org.bson.Document oldDocument = collection.find(new org.bson.Document("_id", oldId)).projection(projection).first();
        // A document that cannot be found after a counted change is treated as a failure: it is
        // logged and thrown rather than leaving resultHolder unset.
        if (oldDocument == null) {
            Logger.error("Failed to refresh document after JSON update");
            throw new IllegalStateException("Failed to refresh document");
        }
        Document2 document = DocumentConverter.convert(oldDocument);
        document.setName(this.oldDocument.getName());
        document.setNodeName(this.oldDocument.getNamedNode().getName());
        // Callers read the reloaded document from index 0, so the array they pass must have at
        // least one slot.
        resultHolder[0] = document;
    }
}
