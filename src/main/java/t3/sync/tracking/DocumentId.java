/*
 * Wraps a document's _id value so that ids can key maps and sets, with equality and hash following
 * the wrapped value. fromDocument reads the "_id" entry, so a document without one gives a wrapper
 * of null, and all such wrappers are equal.
 */
package t3.sync.tracking;

import java.util.Objects;

import org.bson.Document;

/**
 * The _id value of a document, usable as a map key.
 */
public final class DocumentId {
    private final Object value;

    private DocumentId(Object value) {
        this.value = value;
    }

    public static DocumentId of(Object value) {
        return new DocumentId(value);
    }

    public static DocumentId fromDocument(Document document) {
        return new DocumentId(document.get("_id"));
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals compares the wrapped values as they are, so an Integer 5 and a Long 5
        // make different ids.
        return o instanceof DocumentId && Objects.equals(value, ((DocumentId) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
