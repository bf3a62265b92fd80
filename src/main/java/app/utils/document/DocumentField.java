/*
 * A node of a document tree: a name, a FieldType and a value, with links up to a parent (bTc) and
 * a root Document2 (bTb). Paths, extras and ancestors are found by walking the parent links
 * upward. Lookups go down through ArrayNode.getField and DocumentArray.getChild. Here a field has
 * no children, so subtree, leaf and path code works the same on plain fields and containers. The
 * node also carries comparison and view state (match mode, mirror, selection, expansion,
 * highlight) and searches text rendered by DocumentReader. registerConverters ties its fields to
 * XStream aliases for saving.
 */
package app.utils.document;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.NumberFormatter;
import app.utils.Formatter;
import t3.utils.mongo.DocumentReader;
import t3.utils.projection.ValueProjection;

public class DocumentField {
    // Field names below are looked up by name in registerConverters, so they keep their serialized names.

    // path item that refers to the field itself
    public static final String bSZ = "$";

    // extra objects attached to this field, keyed by class
    private Map bTa = null;
    protected FieldType type;
    protected String name;
    protected Object value;
    // root document
    protected Document2 bTb = null;
    // parent field
    protected DocumentField bTc = null;
    // selected flag
    protected boolean bTd = false;
    // optional flag
    protected boolean Nr = false;
    // comment
    protected String bjW = "";
    // schema
    protected ArrayNode bTe = null;
    // match mode
    private DiffStatus bTf = DiffStatus.IDENTICAL;
    // projection
    private ValueProjection bTg;
    // expanded flag
    private boolean bTh;
    // mirrored field
    private DocumentField bTi;
    // search highlight shown by the label providers; view state, not saved
    private transient String highlightPattern;
    private transient boolean highlightAll;
    private transient boolean highlightCaseSensitive;

    /**
     * Holds only the type description, name and value; parent, root, flags and extras are left
     * out, so fromMap rebuilds a field with no links.
     */
    public Map toMap() {
        Map map = new LinkedHashMap<>();
        map.put("type", type.getDescription());
        map.put("name", name);
        map.put("value", value);
        return map;
    }

    /**
     * The casts throw ClassCastException when "type" or "name" is not a String; a missing key
     * gives null.
     */
    public static DocumentField fromMap(Map map) {
        FieldType fieldType = FieldType.fromString((String) map.get("type"));
        String name = (String) map.get("name");
        Object value = map.get("value");
        DocumentField field = new DocumentField(name, fieldType, value);
        return field;
    }

    public DocumentField(String name, FieldType type) {
        this.name = name;
        this.type = type;
    }


    public DocumentField(String name, FieldType type, Object value) {
        this(name, type);
        this.value = value;
    }

    /**
     * Sets only the parent; the root stays null until set elsewhere.
     */
    public DocumentField(DocumentField parent, String name, FieldType type) {
        this.bTc = parent;
        this.name = name;
        this.type = type;
    }

    public DocumentField(DocumentField parent, String name, FieldType type, Object value) {
        this.bTc = parent;
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public void setParent(DocumentField parent) {
        this.bTc = parent;
    }

    /**
     * Looks up by the exact Class key, so an extra stored under a subclass is not found through
     * its superclass.
     */
    public <T> Optional<T> findExtra(Class<T> c) {
        return Optional.ofNullable(bTa != null ? (T) bTa.get(c) : null);
    }

    /**
     * Climbs parent links and returns the first match, so an extra on a nearer ancestor hides one
     * of the same class further up.
     */
    public Optional findExtraUp(Class c) {
        DocumentField field = this;
        while (field != null) {
            Optional optional = field.findExtra(c);
            if (optional.isPresent()) {
                return optional;
            }
            field = field.getParent();
        }
        return Optional.empty();
    }

    public <T> T getOrCreateExtra(Class<T> c, Supplier<T> supplier) {
        ensureExtras();
        // ConcurrentHashMap.computeIfAbsent runs the supplier at most once per absent key; if the
        // supplier returns null, nothing is stored and null is returned.
        return (T) bTa.computeIfAbsent(c, k -> supplier.get());
    }

    public void putExtra(Class c, Object o) {
        ensureExtras();
        bTa.put(c, o);
    }

    /**
     * Synchronized so that two threads calling at once do not each install a map and lose entries.
     */
    private synchronized void ensureExtras() {
        if (bTa == null) {
            bTa = new ConcurrentHashMap();
        }
    }

    public FieldType getType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public Object getValue() {
        return this.value;
    }

    public Object accept(Formatter formatter) {
        return formatter.format(this);
    }

    /**
     * The field's value as the driver takes it, to compare fields by value.
     */
    public Object evaluate(DocumentReader reader) {
        return reader.value(this);
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DocumentField getParent() {
        return bTc;
    }

    public DocumentField getTopmost() {
        DocumentField topmost = this;
        while (topmost != null && topmost.getParent() != null) {
            topmost = (topmost == bTc) ? topmost.getRoot() : topmost.getParent();
        }
        return topmost;
    }

    public boolean isContainer() {
        return false;
    }

    /**
     * Starts at the parent, so a field is not its own ancestor; a null ancestor never matches and
     * gives false.
     */
    public boolean hasAncestor(DocumentField ancestor) {
        DocumentField field = this.bTc;
        while (field != null) {
            if (field == ancestor) {
                return true;
            }
            field = field.bTc;
        }
        return false;
    }

    public int getChildCount() {
        return 0;
    }

    public DocumentField getChild(String number) {
        return null;
    }

    /**
     * Needs a parent: with bTc null the call throws NullPointerException. This field is left out
     * by identity, and non-field children are skipped.
     */
    public Collection getSiblings() {
        Collection list = new ArrayList();
        for (Object child : bTc.getChildren()) {
            if (child instanceof DocumentField && child != this) {
                list.add(child);
            }
        }
        return list;
    }

    public boolean isSelected() {
        return bTd;
    }

    public void setSelected(boolean selected) {
        this.bTd = selected;
    }

    public boolean isOptional() {
        return Nr;
    }

    public void setOptional(boolean optional) {
        this.Nr = optional;
    }

    public String getComment() {
        return bjW;
    }

    public void setComment(String comment) {
        this.bjW = comment;
    }

    public Document2 getRoot() {
        return this.bTb;
    }

    public Object getRootKey() {
        return this.bTb != null ? this.bTb.getNamedNode() : null;
    }

    public Object getRootIndex() {
        return this.bTb != null ? this.bTb.getNodeValue() : null;
    }

    public Object query(Formatter formatter) {
        return this.bTb != null ? this.bTb.query(formatter) : null;
    }

    /**
     * Receives path related to root. Document2 itself is excluded.
     *
     * @return concatenated path of all parents of this field, including this field's name.
     */
    public String getPath() {
        // Example: c under b under a under the Document2 gives "a.b.c"; the Document2 and anything
        // above it is left out. A null name throws here, because StringBuilder does not take a
        // null String.
        StringBuilder path = new StringBuilder(name);
        DocumentField field = this.bTc;
        while (field != null && !(field instanceof Document2)) {
            path.insert(0, '.');
            path.insert(0, field.name);
            field = field.bTc;
        }
        return path.toString();
    }

    /**
     * Receives path related to root. Document2 itself is excluded.
     *
     * @return list of names of all parents of this field, including this field's name.
     */
    public List getPathNames() {
        // Same walk as getPath, but the names stay as separate items, e.g. ["a", "b", "c"]; null
        // names are kept.
        List nodes = new ArrayList();
        nodes.add(name);
        DocumentField field = this.bTc;
        while (field != null && !(field instanceof Document2)) {
            nodes.add(0, field.name);
            field = field.bTc;
        }
        return nodes;
    }

    /**
     * Gives the fields themselves, outermost first, in the form resolveFrom and resolveRange take
     * as prototypes.
     */
    public List getPathNodes() {
        List nodes = new ArrayList();
        nodes.add(this);
        DocumentField field = this.bTc;
        while (field != null && !(field instanceof Document2)) {
            nodes.add(0, field);
            field = field.bTc;
        }
        return nodes;
    }

    public boolean isChildOfDocument() {
        return bTc != null && bTc.getType() == FieldType.DOCUMENT;
    }

    public boolean matchesRootPath() {
        String path = getPath();
        // Without a root, the result is false.
        return getRoot() == null ? false : path.equals(getRoot().getRootPath());
    }

    public boolean isChildOfArray() {
        return bTc != null && bTc.getType() == FieldType.ARRAY;
    }

    public ArrayNode getSchema() {
        return bTe;
    }

    public DiffStatus getMatchMode() {
        return bTf;
    }

    public void setMatchMode(DiffStatus matchMode) {
        this.bTf = matchMode;
    }

    public ValueProjection getProjection() {
        return bTg;
    }

    public void setProjection(ValueProjection projection) {
        this.bTg = projection;
    }

    /**
     * Has the same effect as setMatchMode.
     */
    public void assignMatchMode(DiffStatus matchMode) {
        this.bTf = matchMode;
    }

    public DocumentField getMirror() {
        return bTi;
    }

    public void setMirror(DocumentField mirror) {
        this.bTi = mirror;
    }

    public boolean isExpanded() {
        return bTh;
    }

    public void setExpanded(boolean expanded) {
        this.bTh = expanded;
    }

    /**
     * Translates list of path items into field of this document.
     * Does not accept leading '.' in path.
     *
     * @param nodes path to desired node as a sequence of fields, matched by name and type
     * @return field at the end of the path
     */
    public DocumentField resolveFrom(List nodes, int from) {
        return resolveRange(nodes, from, nodes.size());
    }

    /**
     * Each prototype gives a name to look up and a type that must match. With nodes taken from
     * getPathNodes of a field in another tree, this finds the field at the same path here, or
     * null. A null list returns this; to is clamped to the list size, and a from at or past the
     * limit also returns this.
     */
    public DocumentField resolveRange(List nodes, int from, int to) {
        if (nodes == null) {
            return this;
        }
        DocumentField resolved = this;
        int limit = Math.min(nodes.size(), to);
        for (int i = from; i < limit; ++i) {
            DocumentField prototype = (DocumentField) nodes.get(i);
            // Array elements are looked up with getChild and object members with getField; below
            // any other kind of field the path cannot go on.
            if (resolved instanceof DocumentArray) {
                resolved = resolved.getChild(prototype.name);
            } else {
                if (resolved instanceof ArrayNode) {
                    resolved = ((ArrayNode) resolved).getField(prototype.name);
                } else {
                    resolved = null;
                }
            }
            // A name match with a different FieldType counts as a miss, so a path never passes
            // into a field whose structure has changed.
            if (resolved == null || resolved.getType() != prototype.type) {
                return null;
            }
        }
        return resolved;
    }

    /**
     * Translates list of path items into field within this document.
     * Does not accept leading '.' in path.
     * Does not check data types along the path - any object or array are accepted.
     *
     * @param path path to desired node as a sequence of field names
     * @return field at the end of the path
     */
    public DocumentField resolvePath(List path) {
        // An empty list returns this. Types are not checked, so any field with the right name is
        // accepted at each step.
        if (path.isEmpty()) {
            return this;
        }
        DocumentField resolved = this;
        for (int i = 0; i < path.size(); ++i) {
            String prototype = (String) path.get(i);
            if (prototype.equals(bSZ))
                continue;
            if (resolved instanceof DocumentArray) {
                resolved = resolved.getChild(prototype);
            } else {
                if (resolved instanceof ArrayNode) {
                    resolved = ((ArrayNode) resolved).getField(prototype);
                } else {
                    resolved = null;
                }
            }
            if (resolved == null) {
                return null;
            }
        }
        return resolved;
    }

    /**
     * Translates string with dot-separated path sequenced from child of this field into field within this document.
     * Does not accept leading '.' in path.
     * Does not check data types along the path - any object or array are accepted.
     *
     * @param path dot-separated path to desired node as a sequence of field names
     * @return field at the end of the path
     */
    public DocumentField resolvePathString(String path) {
        if (path == null) {
            return null;
        }
        // String.split drops trailing empty items, so "a.b." resolves like "a.b".
        String[] items = path.split("\\.");
        List list = Arrays.asList(items);
        return resolvePath(list);
    }

    public Object getValueAt(String path) {
        if (path == null) {
            return null;
        }
        String[] items = path.split("\\.");
        List list = Arrays.asList(items);
        DocumentField resolved = resolvePath(list);
        // Null here means either an unresolved path or a null value; the caller cannot tell which.
        return resolved == null ? null : resolved.getValue();
    }

    /**
     * Only for modes in DiffStatus.ONE_SIDE_ONLY: climbs while the parent has an equal mode and
     * returns the highest field of that run. Example: if this field, its parent and its
     * grandparent share the mode and the great-grandparent does not, the grandparent is returned.
     * Any other mode, or a null mode, gives null.
     */
    public DocumentField getTopSameMode() {
        DocumentField resolved = null;
        if (bTf != null) {
            if (DiffStatus.ONE_SIDE_ONLY.contains(bTf)) {
                resolved = this;
                while (resolved.bTc != null && bTf.equals(resolved.bTc.bTf)) {
                    resolved = resolved.bTc;
                }
            }
            return resolved;
        }
        return null;
    }

    public boolean valueEquals(DocumentField node) {
        if (node == null) {
            return false;
        }
        boolean equal;
        // Pattern does not override equals, so two patterns count as equal when their flags and
        // source text are the same.
        if (value instanceof Pattern) {
            if (node.value instanceof Pattern) {
                Pattern p1 = (Pattern) value;
                Pattern p2 = (Pattern) node.value;
                equal = ((p1.flags() == p2.flags()) && (p1.pattern().equals(p2.pattern())));
            } else {
                return false;
            }
        } else if (value instanceof byte[]) {
            // Arrays would compare by identity, so byte arrays are compared by content.
            if (node.value instanceof byte[]) {
                return Arrays.equals((byte[]) value, (byte[]) node.value);
            } else {
                return false;
            }
        } else {
            // Two null values are equal here.
            equal = Objects.equals(value, node.value);
        }
        return equal;
    }

    public boolean isEmpty() {
        if (this.value == null) {
            return true;
        }
        if (this.value instanceof String) {
            return ((String) this.value).isEmpty();
        }
        // Only Object arrays are measured; a primitive array such as byte[] is never empty here,
        // even with length 0.
        if (this.value instanceof Object[]) {
            return ((Object[]) this.value).length == 0;
        }
        if (this.value instanceof Collection) {
            return ((Collection) this.value).isEmpty();
        }
        return false;
    }

    public final boolean isNotEmpty() {
        return !isEmpty();
    }

    @Override
    public String toString() {
        return value == null ? "null" : value.toString();
    }

    public List<DocumentField> getChildren() {
        return Lists.newArrayList();
    }

    public List getSubtree() {
        // Pre-order as DocumentTreeTraverser yields it; markStatus walks this list.
        return Lists.newArrayList((new DocumentTreeTraverser(this)).preOrderTraversal(this));
    }

    /**
     * @return list of scalars at the end of the tree
     */
    public List getLeaves() {
        // Recurses into children of non-scalars, so a container with no children adds nothing to
        // the list.
        List subs = new ArrayList();
        if (!isScalar()) {
            for (Object node : getChildren()) {
                subs.addAll(((DocumentField) node).getLeaves());
            }
        } else {
            subs.add(this);
        }
        return subs;
    }

    public boolean isRoot() {
        return getRoot() == this;
    }

    public boolean isScalar() {
        // DOCUMENT, ARRAY and OBJECT count as containers; every other type is a scalar.
        return !(getType().equals(FieldType.DOCUMENT)
                || getType().equals(FieldType.ARRAY)
                || getType().equals(FieldType.OBJECT));
    }

    /**
     * The text is what DocumentReader renders for this field, so searches match the displayed
     * form, not the raw value.
     */
    private String toText(boolean considerCase) {
        String t = new DocumentReader().read(this);
        if (considerCase == false) {
            t = t.toLowerCase();
        }
        return t;
    }

    /**
     * When case is ignored, both pattern and text are lowercased, so the matcher can compare
     * plainly; what the result holds depends on fieldMatcher.
     */
    public Object applyMatch(String pattern, boolean considerCase, FieldMatcher fieldMatcher) {
        String p = pattern;
        if (considerCase == false) {
            p = pattern.toLowerCase(Locale.ROOT);
        }
        return fieldMatcher.apply(p, toText(considerCase));
    }

    /**
     * Any exception during rendering or matching gives false.
     */
    public boolean containsText(String pattern, boolean considerCase) {
        try {
            return (boolean) applyMatch(pattern, considerCase, (needle, haystack) -> haystack.contains(needle));
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * A blank pattern gives an empty list, and so does any failure; otherwise the positions come
     * from NumberFormatter.findOccurrences.
     */
    public List findTextMatches(String pattern, boolean considerCase) {
        List positions = new ArrayList();
        if (StringUtils.isBlank(pattern)) {
            return positions;
        }
        try {
            return (List) applyMatch(pattern, considerCase, (needle, haystack) ->
                    NumberFormatter.findOccurrences(haystack, needle));
        } catch (Exception e) {
        }
        return positions;
    }

    /**
     * Each match becomes Pair(start, end) with end exclusive; e.g. "a+" on "baab" gives (1, 3).
     * Case is ignored through the CASE_INSENSITIVE flag, not by lowercasing.
     */
    public List findRegexMatches(String pattern, boolean considerCase) {
        List positions = new ArrayList();
        if (StringUtils.isBlank(pattern)) {
            return positions;
        }
        Pattern mask;
        if (considerCase) {
            // Compiling happens outside the try, so an invalid regex throws PatternSyntaxException
            // to the caller.
            mask = Pattern.compile(pattern, Pattern.UNICODE_CHARACTER_CLASS);
        } else {
            mask = Pattern.compile(pattern, Pattern.UNICODE_CHARACTER_CLASS | Pattern.CASE_INSENSITIVE);
        }
        DocumentReader reader = new DocumentReader();
        try {
            Matcher matcher = mask.matcher(reader.read(this));
            while (matcher.find()) {
                positions.add(new Pair(matcher.start(), matcher.end()));
            }
        } catch (Exception e) {
        }
        return positions;
    }

    /**
     * Returns copy of this node's name, type and value.
     *
     * @return new DocumentField, not properly registered in parent and root,
     * please not forget to do this manually
     */
    public DocumentField copy() {
        DocumentField copy = new DocumentField(name, type);
        // The value reference is shared, not cloned, so a mutable value such as a list or byte
        // array is common to both fields. Flags, extras, match mode and mirror are not carried
        // over.
        copy.value = value;
        return copy;
    }

    public FieldType getFieldType() {
        return getType();
    }

    public String getFullPath() {
        return getPathPrefix();
    }

    /**
     * The path under which this field's children are named: its own path, empty for a document.
     */
    public String getPathPrefix() {
        return getPath();
    }

    public boolean isArrayElement() {
        return isChildOfArray();
    }

    public boolean isTopLevel() {
        return isChildOfDocument();
    }

    public boolean isDocument() {
        // ARRAY is left out, unlike in isScalar.
        return type == FieldType.OBJECT || type == FieldType.DOCUMENT;
    }

    public boolean isIncluded() {
        return isSelected();
    }

    public <T> Optional<T> getAttribute(Class<T> c) {
        return findExtra(c);
    }

    public <T> Optional<T> getExtension(Class<T> c) {
        return findExtra(c);
    }

    public <T> T getOrCreate(Class<T> c, Supplier<T> supplier) {
        return getOrCreateExtra(c, supplier);
    }

    public DocumentField getParentDocument() {
        return getParent();
    }

    public Document2 getDocument() {
        return getRoot();
    }

    /**
     * The value of the document's id field, null when the document has none.
     */
    public Object getDocumentId() {
        Document2 document = getRoot();
        return document == null ? null : document.getNodeValue();
    }

    public Object format(Formatter formatter) {
        return accept(formatter);
    }

    public Object getId(Formatter formatter) {
        return query(formatter);
    }

    public boolean isIdField() {
        Document2 document = getRoot();
        // Compares by identity with the root's named node.
        return document != null && document.getNamedNode() == this;
    }

    /**
     * The nearest array this field lies in, null outside arrays.
     */
    public ArrayNode getEnclosingArray() {
        DocumentField field = bTc;
        // Skips any parent that is not an ArrayNode; returns null when no ancestor is one.
        while (field != null && !(field instanceof ArrayNode)) {
            field = field.bTc;
        }
        return (ArrayNode) field;
    }

    public List getSubFields() {
        return getChildren();
    }

    public boolean hasChildren() {
        return getChildCount() > 0;
    }

    public DocumentField createCopy() {
        return copy();
    }

    public void setDiffStatus(DiffStatus status) {
        setMatchMode(status);
    }

    /**
     * Gives this field and everything below it the status.
     */
    public void markStatus(DiffStatus status) {
        for (Object field : getSubtree()) {
            ((DocumentField) field).setMatchMode(status);
        }
    }

    public void linkCounterpart(DocumentField counterpart) {
        setMirror(counterpart);
    }

    public void setCounterpart(DocumentField counterpart) {
        setMirror(counterpart);
    }

    /**
     * Marks the text to highlight in this field: a pattern, or all of it; a null pattern with
     * all false clears the highlight.
     */
    public void setHighlight(String pattern, boolean all, boolean caseSensitive) {
        // The transient fields are not written by XStream, so a loaded field starts with no
        // highlight.
        this.highlightPattern = pattern;
        this.highlightAll = all;
        this.highlightCaseSensitive = caseSensitive;
    }

    public boolean hasHighlight() {
        // The case-sensitivity flag alone does not count as a highlight.
        return highlightAll || highlightPattern != null;
    }

    public boolean isHighlightAll() {
        return highlightAll;
    }

    public String getHighlightPattern() {
        return highlightPattern;
    }

    public boolean isHighlightCaseSensitive() {
        return highlightCaseSensitive;
    }

    public static void registerConverters(XStream xStream) {
        // Gives the class a type alias and each listed field three alias names. The
        // getDeclaredField lookups tie each alias to a real field, so renaming one of these fields
        // throws NoSuchFieldException. That exception is logged and stops the registrations after
        // it.
        xStream.aliasType("t3.utils.document.h", DocumentField.class);
        try {
            xStream.aliasField("bgh", DocumentField.class, DocumentField.class.getDeclaredField("bSZ").getName());
            xStream.aliasField("bgi", DocumentField.class, DocumentField.class.getDeclaredField("bTa").getName());
            xStream.aliasField("bgj", DocumentField.class, DocumentField.class.getDeclaredField("bTb").getName());
            xStream.aliasField("bgk", DocumentField.class, DocumentField.class.getDeclaredField("bTc").getName());
            xStream.aliasField("bgl", DocumentField.class, DocumentField.class.getDeclaredField("bTd").getName());
            xStream.aliasField("wB", DocumentField.class, DocumentField.class.getDeclaredField("Nr").getName());
            xStream.aliasField("bgm", DocumentField.class, DocumentField.class.getDeclaredField("bjW").getName());
            xStream.aliasField("bgn", DocumentField.class, DocumentField.class.getDeclaredField("bTe").getName());
            xStream.aliasField("bgo", DocumentField.class, DocumentField.class.getDeclaredField("bTf").getName());
            xStream.aliasField("bgp", DocumentField.class, DocumentField.class.getDeclaredField("bTg").getName());
            xStream.aliasField("bgq", DocumentField.class, DocumentField.class.getDeclaredField("bTh").getName());
            xStream.aliasField("bgr", DocumentField.class, DocumentField.class.getDeclaredField("bTi").getName());

            xStream.aliasField("bhj", DocumentField.class, DocumentField.class.getDeclaredField("bSZ").getName());
            xStream.aliasField("bhk", DocumentField.class, DocumentField.class.getDeclaredField("bTa").getName());
            xStream.aliasField("bhl", DocumentField.class, DocumentField.class.getDeclaredField("bTb").getName());
            xStream.aliasField("bhm", DocumentField.class, DocumentField.class.getDeclaredField("bTc").getName());
            xStream.aliasField("bhn", DocumentField.class, DocumentField.class.getDeclaredField("bTd").getName());
            xStream.aliasField("wQ", DocumentField.class, DocumentField.class.getDeclaredField("Nr").getName());
            xStream.aliasField("bho", DocumentField.class, DocumentField.class.getDeclaredField("bjW").getName());
            xStream.aliasField("bhp", DocumentField.class, DocumentField.class.getDeclaredField("bTe").getName());
            xStream.aliasField("bhq", DocumentField.class, DocumentField.class.getDeclaredField("bTf").getName());
            xStream.aliasField("bhr", DocumentField.class, DocumentField.class.getDeclaredField("bTg").getName());
            xStream.aliasField("bhs", DocumentField.class, DocumentField.class.getDeclaredField("bTh").getName());
            xStream.aliasField("bht", DocumentField.class, DocumentField.class.getDeclaredField("bTi").getName());

            xStream.aliasField("bhL", DocumentField.class, DocumentField.class.getDeclaredField("bSZ").getName());
            xStream.aliasField("bhM", DocumentField.class, DocumentField.class.getDeclaredField("bTa").getName());
            xStream.aliasField("bhN", DocumentField.class, DocumentField.class.getDeclaredField("bTb").getName());
            xStream.aliasField("bhO", DocumentField.class, DocumentField.class.getDeclaredField("bTc").getName());
            xStream.aliasField("bhP", DocumentField.class, DocumentField.class.getDeclaredField("bTd").getName());
            xStream.aliasField("wR", DocumentField.class, DocumentField.class.getDeclaredField("Nr").getName());
            xStream.aliasField("bhQ", DocumentField.class, DocumentField.class.getDeclaredField("bjW").getName());
            xStream.aliasField("bhR", DocumentField.class, DocumentField.class.getDeclaredField("bTe").getName());
            xStream.aliasField("bhS", DocumentField.class, DocumentField.class.getDeclaredField("bTf").getName());
            xStream.aliasField("bhT", DocumentField.class, DocumentField.class.getDeclaredField("bTg").getName());
            xStream.aliasField("bhU", DocumentField.class, DocumentField.class.getDeclaredField("bTh").getName());
            xStream.aliasField("bhV", DocumentField.class, DocumentField.class.getDeclaredField("bTi").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}
