package app.utils.document;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.ServerConnection;

/**
 * An ordered list of documents shown together, such as one page of a query result.
 */
public class DocumentList {
    private final String name;
    /**
     * getDocuments returns this list itself, and setDocuments refills this same list rather than
     * replacing it.
     */
    private final List<Document2> documents = new ArrayList<>();
    private boolean visible = true;

    private DocumentList(String name) {
        this.name = name;
    }

    /**
     * A list with an empty name, for documents not tied to one collection.
     */
    public static DocumentList create() {
        return new DocumentList("");
    }

    /**
     * A list named after the collection its documents come from.
     */
    public static DocumentList create(ServerConnection connection, String databaseName, String collectionName) {
        // The name is "database.collection"; for example "shop" and "orders" give "shop.orders".
        return new DocumentList(databaseName + "." + collectionName);
    }

    public String getName() {
        return name;
    }

    public List<Document2> getDocuments() {
        return documents;
    }

    public void setDocuments(List<Document2> documents) {
        this.documents.clear();
        this.documents.addAll(documents);
    }

    public void add(Document2 document) {
        documents.add(document);
    }

    public void remove(Document2 document) {
        // Removes only the first element equal to the document, and nothing if none is.
        documents.remove(document);
    }

    public int size() {
        return documents.size();
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public Document2 get(int index) {
        return documents.get(index);
    }

    /**
     * Whether a view shows the list itself as a node above its documents.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
