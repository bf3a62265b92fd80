package t3.utils.naming;

/**
 * Names a document in export logs by its _id.
 */
public final class DocumentReader {

    private DocumentReader() {
    }

    public static String toDocumentName(String id) {
        // The id text goes in as given, without quoting; for example, 42 gives { _id: 42 }.
        return "{ _id: " + id + " }";
    }
}
