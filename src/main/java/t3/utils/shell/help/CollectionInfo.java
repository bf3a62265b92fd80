package t3.utils.shell.help;

/**
 * The collection a query editor works on.
 */
public class CollectionInfo {

    private final String collectionName;

    /**
     * Holds the name only; the collection is not looked up here.
     */
    public CollectionInfo(String collectionName) {
        this.collectionName = collectionName;
    }

    public String getCollectionName() {
        return collectionName;
    }
}
