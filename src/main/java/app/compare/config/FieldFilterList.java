/*
 * Ordered list of FieldFilter entries that decides whether a document field path is filtered. A
 * path matches if any filter matches it. ANY_OCCURRENCE filters look for the name as whole
 * dot-separated segments anywhere in the path, and every other match type needs exact equality.
 * The class also converts to and from lists of maps and registers an XStream alias.
 */
package app.compare.config;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;

public class FieldFilterList implements Iterable<FieldFilter> {

    /**
     * The filters; registerConverters looks this field up by name.
     */
    private List<FieldFilter> lu = new ArrayList<>();

    public FieldFilterList() {
    }

    /**
     * Copies each filter, so editing the copy's filters does not affect the source. A null source
     * gives an empty list.
     */
    public FieldFilterList(FieldFilterList src) {
        if (src == null) {
            return;
        }

        for (FieldFilter f : src) {
            add(new FieldFilter(f));
        }
    }

    public FieldFilterList(List<FieldFilter> src) {
        if (src == null) {
            return;
        }

        for (FieldFilter f : src) {
            add(new FieldFilter(f));
        }

    }

    public List<FieldFilter> getItems() {
        // Returns the live backing list, not a copy.
        return lu;
    }

    public List<Map> toMapList() {
        List<Map> res = new ArrayList<>();

        for (FieldFilter filter : lu) {
            res.add(filter.toMap());
        }

        return res;
    }

    public static FieldFilterList fromMapList(List<Map> src) {
        List<FieldFilter> cfts = new ArrayList<>();
        for (Map map : src) {
            // FieldFilter.fromMap returns null for a VERSION other than 1, and that null is kept
            // in the list.
            FieldFilter filter = FieldFilter.fromMap(map);
            cfts.add(filter);
        }
        return new FieldFilterList(cfts);
    }

    public FieldFilter get(int idx) {
        return (FieldFilter) lu.get(idx);
    }

    public void removeAt(int idx) {
        lu.remove(idx);
    }

    public void add(FieldFilter filter) {
        lu.add(filter);
    }

    public boolean isEmpty() {
        return lu.isEmpty();
    }

    public int size() {
        return lu.size();
    }

    public void clear() {
        lu.clear();
    }

    public void removeByIdentity(Object filter) {
        for (int i = 0; i < lu.size(); i++) {
            // Compares by reference, not by equals, and removes only the first such entry.
            if (lu.get(i) == filter) {
                lu.remove(i);
                break;
            }
        }
    }

    public boolean matchesDocumentPath(DocumentField field) {
        if (field == null)
            return false;

        String path = field.getPath();
        return matchesFieldPath(path);
    }

    public boolean matchesFieldPath(String path) {
        for (FieldFilter filter : lu) {
            if (filter.lt == MatchType.ANY_OCCURRENCE) {
                int startIndex = -1;
                while (true) {
                    // Each search starts one past the previous hit. For example, with fieldName
                    // "b" and path "ab.b", the hit at 1 fails because 'a' comes before it. The hit
                    // at 3 has '.' before it and reaches the end, so it matches.
                    startIndex = path.indexOf(filter.fieldName, startIndex + 1);
                    if (startIndex == -1)
                        break;
                    boolean chk1 = false;

                    // The occurrence must start and end at a path segment boundary.
                    if ((0 == startIndex) || (path.charAt(startIndex - 1) == '.')) {
                        chk1 = true;
                    }
                    boolean chk2 = false;
                    // Passes when the name runs to the end of the path or is followed by '.'.
                    if ((startIndex + filter.fieldName.length() >= path.length()) || (path.charAt(startIndex + filter.fieldName.length()) == '.')) {
                        chk2 = true;
                    }
                    if (chk1 && chk2)
                        return true;
                    // With an empty fieldName, indexOf keeps returning path.length() once the
                    // search passes the end, so this break ends the loop.
                    if (startIndex >= path.length())
                        break;
                }
            } else {
                if (filter.fieldName.equals(path))
                    return true;
            }
        }
        return false;
    }

    @Override
    public Iterator<FieldFilter> iterator() {
        return lu.iterator();
    }

    /**
     * Register Xstream converters for the FieldFilterList class.
     *
     * @param xstream the xstream object to register the converters with.
     */
    public static void registerConverters(XStream xstream) {
        try {
            xstream.aliasField("ey", FieldFilterList.class, FieldFilterList.class.getDeclaredField("lu").getName());
        } catch (NoSuchFieldException ex) {
            Logger.error(ex, "Field not found");
        }
    }
}
