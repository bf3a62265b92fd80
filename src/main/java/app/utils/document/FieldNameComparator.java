/*
 * Orders fields by name in natural String order through compareByName; a null name throws
 * NullPointerException.
 */
package app.utils.document;

import java.util.Comparator;

public class FieldNameComparator implements Comparator<DocumentField> {
    public int compareByName(DocumentField n1, DocumentField n2) {
        return n1.name.compareTo(n2.name);
    }

    @Override
    public int compare(DocumentField n1, DocumentField n2) {
        return compareByName(n1, n2);
    }
}
