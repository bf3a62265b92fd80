/*
 * Pairs an export format with an optional collection reference. Instances are built only through
 * the static factories, one per format. Only collection() supplies a reference, so it is null for
 * every other factory until setCollectionRef replaces it. No setter exists for the format, so it
 * stays fixed after construction.
 */
package t3.utils.export.incremental;

import t3.utils.export.collection.CollectionRef;
import t3.utils.export.ui.settings.format.ExportFormat;

public class ExportFormatChoice {

    private ExportFormat format;
    private CollectionRef collectionRef;

    public static ExportFormatChoice csv() {
        return new ExportFormatChoice(ExportFormat.CSV);
    }

    public static ExportFormatChoice sql() {
        return new ExportFormatChoice(ExportFormat.SQL);
    }

    public static ExportFormatChoice collection(CollectionRef collectionRef) {

        return new ExportFormatChoice(ExportFormat.COLLECTION, collectionRef);
    }

    public static ExportFormatChoice json() {
        return new ExportFormatChoice(ExportFormat.JSON);
    }

    public static ExportFormatChoice mongodump() {
        return new ExportFormatChoice(ExportFormat.MONGODUMP);
    }

    private ExportFormatChoice(ExportFormat format)
    {
        this.format = format;
    }

    /**
     * Delegates to the one-argument constructor so the format is assigned in one place, then
     * attaches the reference exactly as given, null included.
     */
    private ExportFormatChoice(ExportFormat format, CollectionRef ref)
    {
        this(format);
        collectionRef = ref;
    }

    public ExportFormat getFormat()
    {
        return format;
    }

    public CollectionRef getCollectionRef()
    {
        return collectionRef;
    }

    public void setCollectionRef(CollectionRef ref)
    {
        collectionRef = ref;
    }
}
