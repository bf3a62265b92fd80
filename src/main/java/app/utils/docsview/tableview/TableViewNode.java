/*
 * Models one level of a drill-down table view: each node lays out rows and columns for a source (a
 * DocumentList, an ArrayNode or a nested field) and links back to the node it was opened from.
 * Factory methods create a root node. Navigation methods such as applyPath, navigateTo2 and
 * attachDocField return new child nodes, or the node itself when there is nothing to open, and
 * never modify the node they start from. Each child stores a replay action that repeats its own
 * step on a given parent, so reload and forDocumentIn can rebuild the whole chain over a new root
 * by running those actions root first. withSpec rebuilds a node under a new ViewSpec and
 * syncCursor carries the selected column across, while setCursor moves a node's cursor and writes
 * the layout state back into the spec.
 */
package app.utils.docsview.tableview;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import app.utils.document.ArrayDocumentField;
import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentList;
import app.utils.document.DocumentArray;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.docsview.tableview.SortColumn;
import t3.utils.docsview.tableview.TableRow;
import t3.utils.gui.TextSegment;
import t3.utils.mongo.DocumentReader;
import utils.docsview.ActionResult;
import utils.docsview.DocsTableViewState;
import utils.docsview.FieldPath;
import utils.docsview.ViewColumn;

public final class TableViewNode
{
    /**
     * Holds the cursor and the computed rows and columns; setCursor is the only method here that
     * changes it after construction.
     */
    private final RowLayout layout;
    /**
     * Columns in layout order, fixed when the node is built; cursor column indexes point into this
     * list.
     */
    private final ImmutableList<TableRow> columns;
    /**
     * Keys indexed by their document field in layout order; columnFor resolves fields through this
     * map.
     */
    private final ImmutableMap<DocumentField, ColumnKey> columnsByKey;
    private final Object source;
    /**
     * Empty only on root nodes; the constructor ties this to replayAction being null.
     */
    private final Optional parent;
    /**
     * The path segment this node opened; null on roots, on "$" element nodes and on nodes opened
     * for a selected field.
     */
    private final ViewColumn column;
    private final FieldType fieldType;
    private final String label;
    private final boolean expandable;
    /**
     * Element type set on "$" element nodes; findArray falls back to an array source only when
     * this is absent or not ARRAY.
     */
    private final FieldType typeOverride;
    /**
     * Repeats the step that created this node when given a new parent; replayChain relies on it.
     */
    private final Function replayAction;
    private final FieldPath path;
    /**
     * Evaluates field values when columnFor compares fields without a parent.
     */
    private final DocumentReader valueFormatter;
    /**
     * setCursor writes layout state into this spec, and withSpec passes a spec on to the rebuilt
     * node.
     */
    private final ViewSpec spec;
    
    /**
     * Sets every field before handing this node to RowLayout, then takes columns and keys from the
     * finished layout, so columns and columnsByKey stay null until the layout has been initialized
     * and synced.
     */
    private TableViewNode(final ViewSpec spec, final Object source, final TableViewNode tableViewNode, final Collection collection, final ViewColumn column, final FieldType fieldType, final String label, final boolean expandable, final FieldType typeOverride, final Function replayAction) {
        super();
        this.valueFormatter = new DocumentReader();
        // Roots have neither a parent nor a replay action, and every child has both; forDocument
        // passes null for both, while attachDocField passes a parent and a function.
        if (tableViewNode == null != (replayAction == null)) {
            throw new IllegalArgumentException("A replay action can be not null exactly iff the parent is not null.");
        }
        this.spec = spec;
        this.source = source;
        this.parent = Optional.ofNullable(tableViewNode);
        this.column = column;
        this.fieldType = fieldType;
        this.label = label;
        this.expandable = expandable;
        this.typeOverride = typeOverride;
        this.replayAction = replayAction;
        // With no column, a node over the same source as its parent (such as a "$" element node)
        // keeps the parent's path, while a node over a new source starts from an empty path.
        if (this.getColumn() == null) {
            if (tableViewNode != null && tableViewNode.source == this.getSource()) {
                this.path = tableViewNode.getPath();
            }
            else {
                this.path = FieldPath.empty();
            }
        }
        else {
            // A column always extends the parent's path with its name and type, so a node with a
            // column needs a parent.
            this.path = FieldPath.append(tableViewNode.getPath(), this.getColumn().getName(), (FieldType) this.getColumn().findType().orElse(null));
        }
        Preconditions.checkNotNull(this.getSource());
        Preconditions.checkNotNull(this.getSpec().getSortState());
        Preconditions.checkNotNull(this.getSpec().getColumnState());
        // Optional.orElse evaluates its argument first, so computeCursor runs even when a saved
        // cursor exists; columns is still null at that point, which is why computeCursor falls
        // back to its default index.
        final RowLayout layout = new RowLayout(this, collection, (Cursor2)this.getSpec().getSavedCursor().orElse(this.computeCursor()));
        LayoutInit.initialize(layout);
        LayoutSync.sync(layout, spec.getFocusedColumnName());
        this.columns = ImmutableList.copyOf((Collection)layout.getColumns());
        // Keys are indexed by their field; two keys with the same field stop construction with
        // IllegalStateException.
        this.columnsByKey = ImmutableMap.copyOf((Map)layout.getKeys().stream().collect(toKeyedMap()));
        this.layout = layout;
    }
    
    /**
     * LinkedHashMap keeps the layout's key order, which getKeyedColumns and the findFirst lookups
     * over those keys depend on.
     */
    private static Collector toKeyedMap() {
        return Collectors.toMap((ColumnKey key) -> key.getField(), (ColumnKey key) -> key, (value, v) -> {
            throw new IllegalStateException(String.format("Duplicate key %s", value));
        }, LinkedHashMap::new);
    }
    
    /**
     * Returns the array a replay works on: the row's array for the first given key if there is
     * one, otherwise the source itself when it is an ArrayNode and no ARRAY override applies, else
     * null. An empty key list skips the row lookup.
     */
    public ArrayNode findArray(final TableRow tableRow, final List list) {
        final ColumnKey columnKey = (ColumnKey) list.stream().findFirst().orElse(null);
        if (columnKey != null) {
            final ArrayNode array = (ArrayNode) Optional.ofNullable(tableRow).flatMap(tableRow2 -> tableRow2.getArray(columnKey)).orElse(null);
            if (array != null) {
                return array;
            }
        }
        // Nodes created with an ARRAY override are "$" element nodes over arrays; for them the
        // source is not returned as the array.
        if ((boolean)this.getTypeOverride().map(fieldType -> fieldType != FieldType.ARRAY).orElse(true)) {
            final Object sourceObject = this.getSourceObject();
            if (sourceObject instanceof ArrayNode) {
                return (ArrayNode)sourceObject;
            }
        }
        return null;
    }
    
    /**
     * Decides whether the row's value under the key passes the replay for that key and is accepted
     * by a DocumentReader. Missing or NULL-typed values need allowsEmpty and a declared row type
     * that accepts the empty string; other values need allowsValue and must be accepted under the
     * field's own name and type. A null key gives false.
     */
    public boolean matchesColumn(final TableRow tableRow, final ColumnKey columnKey) {
        if (columnKey == null) {
            return false;
        }
        final DocumentField documentField = (DocumentField)tableRow.getField(columnKey).orElse(null);
        // The replay runs before either branch, so both checks use the same result.
        final ActionResult actionResult = this.replay(tableRow, (List)Lists.newArrayList(new ColumnKey[] { columnKey }));
        final DocumentReader documentReader = new DocumentReader();
        if (documentField == null || documentField.getType() == FieldType.NULL) {
            final FieldType declaredType = tableRow.getDeclaredType();
            if (!actionResult.allowsEmpty()) {
                return false;
            }
            return declaredType != null && documentReader.accepts("", declaredType);
        }
        else {
            if (!actionResult.allowsValue()) {
                return false;
            }
            return documentReader.accepts(documentField.getName(), documentField.getType());
        }
    }
    
    /**
     * Passes this node, the row, the keys, the spec's replay options and the array from findArray
     * to a new Replayer; the array may be null.
     */
    public ActionResult replay(final TableRow tableRow, final List list) {
        return new Replayer().run(this, tableRow, list, this.getSpec().getReplayOptions(), this.findArray(tableRow, list));
    }
    
    /**
     * Uses the breadcrumb of this node but the source of the root node, not of this node.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("T3DataSource{path=");
        sb.append(this.getPathText());
        sb.append(", source=");
        sb.append(this.root().getSource());
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Finds the key for a field by climbing to the ancestor directly below this node's source, and
     * falls back to the entry for wherever the climb stopped. If the source is never reached, the
     * climb ends at the topmost ancestor with documentField2 null. Only a field without a parent
     * gets a last try by value, matching the first key whose field evaluates to an equal value;
     * otherwise the result is null.
     */
    public ColumnKey columnFor(final DocumentField documentField) {
        if (documentField == null) {
            return null;
        }
        DocumentField documentField2 = documentField;
        DocumentField documentField3 = null;
        // walk up to the direct child of this node's source
        while (documentField2 != null && documentField2 != this.source) {
            documentField3 = documentField2;
            documentField2 = documentField2.getParent();
        }
        // Example: source S and field chain S > a > b; the climb stops with documentField3 = a and
        // documentField2 = S, so the key for a is used, or the key for S if a has none.
        final ColumnKey key = (ColumnKey)this.columnsByKey.getOrDefault(documentField3, this.columnsByKey.getOrDefault(documentField2, null));
        if (key != null) {
            return key;
        }
        if (documentField.getParent() == null) {
            return (ColumnKey) this.columnsByKey.values().stream().filter(columnKey -> Objects.equals(columnKey.getField().evaluate(this.valueFormatter), documentField.evaluate(this.valueFormatter))).findFirst().orElse(null);
        }
        return null;
    }
    
    /**
     * Follows parent links to the node with no parent; a root returns itself.
     */
    public TableViewNode root() {
        TableViewNode tableViewNode = this;
        for (TableViewNode node = this; node != null; node = (TableViewNode) node.getParent().orElse(null)) {
            tableViewNode = node;
        }
        return tableViewNode;
    }
    
    public Object getSourceObject() {
        return this.source;
    }
    
    /**
     * Looks up the column whose name equals the spec's focused column name; empty when no column
     * has that name.
     */
    public Optional<TableRow> findNamedColumn() {
        return this.columns.stream().filter(column -> Objects.equals(column.getName(), this.getSpec().getFocusedColumnName())).findFirst();
    }
    
    /**
     * Returns the layout's current cursor, not the layout itself.
     */
    public Cursor2 getLayout() {
        return this.layout.getCursor();
    }
    
    public boolean hasParent() {
        return this.getParent().isPresent();
    }
    
    /**
     * Only ARRAY and OBJECT fields count as containers; null and every other type give false.
     */
    public boolean isContainer(final DocumentField documentField) {
        if (documentField == null) {
            return false;
        }
        switch (documentField.getType()) {
            case ARRAY:
            case OBJECT: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Besides moving the layout cursor, this stores the new layout state in the spec, so the spec
     * holds the latest state when it is passed on.
     */
    public void setCursor(final Cursor2 cursor2) {
        Preconditions.checkNotNull(cursor2);
        this.layout.setCursor(cursor2);
        this.getSpec().setLayoutState(this.layout.getState());
    }
    
    /**
     * Opens the row's path relative to this node, with its leaf set to the given type; see
     * applyType.
     */
    public TableViewNode withType(final TableRow tableRow, final FieldType fieldType) {
        return applyType(this, tableRow, fieldType);
    }
    
    @Deprecated
    TableViewNode withPath(final FieldPath fieldPath) {
        return applyPath(this, fieldPath);
    }
    
    /**
     * Resolves the key for the field, picks the row whose value under that key is the very same
     * field object, and navigates there with navigateTo2.
     */
    public TableViewNode withDocField(final DocumentField documentField) {
        final ColumnKey columnKey = this.columnFor(documentField);
        return navigateTo2(this, columnKey, (TableRow)this.getColumns().stream().filter(tableRow -> tableRow.getField(columnKey).orElse(null) == documentField).findFirst().orElse(null));
    }
    
    public Optional getParent() {
        return this.parent;
    }
    
    public ImmutableCollection<TableRow> getColumns() {
        return this.columns;
    }
    
    public ImmutableCollection<ColumnKey> getKeyedColumns() {
        return this.columnsByKey.values();
    }
    
    /**
     * Matches by exact name; the first match wins.
     */
    public Optional<TableRow> findColumn(final String s) {
        return this.columns.stream().filter(column -> column.getName().equals(s)).findFirst();
    }
    
    public Object getSource() {
        return this.source;
    }
    
    public ViewColumn getColumn() {
        return this.column;
    }
    
    public FieldType getFieldType() {
        return this.fieldType;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public boolean isExpandable() {
        return this.expandable;
    }
    
    public Optional getTypeOverride() {
        return Optional.ofNullable(this.typeOverride);
    }
    
    public Function getReplayAction() {
        return this.replayAction;
    }
    
    /**
     * Rebuilds this node from the same spec and keys, which recomputes rows and columns while
     * keeping the selected column through syncCursor.
     */
    public TableViewNode refresh() {
        return this.withSpec(this.spec);
    }
    
    /**
     * Builds a sibling node with the same source, parent, keys (the layout's source keys), column,
     * label and replay action but the given spec, then moves this node's column selection onto it.
     */
    public TableViewNode withSpec(final ViewSpec viewSpec) {
        final TableViewNode tableViewNode = new TableViewNode(viewSpec, this.source, (TableViewNode)this.parent.orElse(null), (Collection)this.layout.getSourceKeys(), this.column, this.fieldType, this.label, this.expandable, this.typeOverride, this.replayAction);
        this.syncCursor(tableViewNode);
        return tableViewNode;
    }
    
    /**
     * Points the other node's cursor at the column that matches this node's selected column by
     * sort column and path; if none matches, the same index is kept, capped at the other node's
     * last column. Example: column 3 is selected here and the same column sits at index 1 there,
     * so the cursor moves to 1; with no match and only two columns there, the index becomes min(1,
     * 3) = 1. A negative index leaves the other node unchanged.
     */
    public void syncCursor(final TableViewNode tableViewNode) {
        try {
            final int columnIndex = this.getLayout().getColumnIndex();
            if (columnIndex >= 0) {
                final TableRow tableRow = (TableRow)this.columns.get(columnIndex);
                int n = columnIndex;
                if (tableRow != null) {
                    final int indexOf = Iterables.indexOf(tableViewNode.columns, candidate -> candidate.getSortColumn().equals(tableRow.getSortColumn()) && candidate.getPath().equals(tableRow.getPath()));
                    n = ((indexOf >= 0) ? indexOf : columnIndex);
                    n = Math.min(tableViewNode.columns.size() - 1, n);
                }
                // Only the column index is replaced; the rows come from the other node's own
                // cursor.
                tableViewNode.setCursor(tableViewNode.getLayout().withColumnIndex(n));
            }
        }
        catch (Exception ex) {
            // keeping the cursor position is best effort only
        }
    }
    
    /**
     * Drops the part of the row's path this node already covers, then opens the rest with the leaf
     * typed as given. Example: this node's path has 1 segment and the row's path is a.b.c, so b.c
     * is opened with the new leaf type.
     */
    public static TableViewNode applyType(final TableViewNode tableViewNode, final TableRow tableRow, final FieldType fieldType) {
        return applyPath(tableViewNode, FieldPath.skip(((TableRowImpl)tableRow).path, tableViewNode.getPath().size()).withType(fieldType));
    }
    
    /**
     * Joins the text of each breadcrumb node from the root down to this node, writing null for
     * missing text and ending every entry with >, so a two-node chain gives two > signs.
     */
    public String getPathText() {
        final StringBuilder sb = new StringBuilder();
        for (final TextSegment textSegment : (List<TextSegment>) this.getPathNodes()) {
            if (textSegment.getText() != null) {
                sb.append(textSegment.getText());
            }
            else {
                sb.append("null");
            }
            sb.append(">");
        }
        return sb.toString();
    }
    
    /**
     * Builds breadcrumb cells: the path nodes from getPathNodes, followed by one ColumnCell for
     * each row path segment that the chain does not already cover. Without a row, only the path
     * nodes are returned.
     */
    public List buildColumns(final TableRow tableRow) {
        final List list = new ArrayList();
        if (tableRow != null) {
            int n = 0;
            List list2;
            // An id row under a chain that has not opened _id gets its first segment replaced, or
            // an empty path filled, by an id column named _id on the root and {Document id} below
            // it; n stays 0, so every segment is emitted.
            if (tableRow.isIdColumn() && !this.hasIdColumn()) {
                list.addAll((Collection)this.getPathNodes());
                list2 = tableRow.getPath().getSegments();
                final ViewColumn idColumn = new ViewColumn((this.root() == this) ? "_id" : "{Document id}", null);
                if (list2.isEmpty()) {
                    list2.add(idColumn);
                }
                else {
                    list2.set(0, idColumn);
                }
            }
            else {
                TableViewNode tableViewNode;
                // count the nodes that share this node's source
                for (tableViewNode = this; tableViewNode != null && tableViewNode.source == this.source; tableViewNode = (TableViewNode) tableViewNode.getParent().orElse(null)) {
                    ++n;
                }
                list.addAll((Collection)this.getPathNodes());
                list2 = tableRow.getPath().getSegments();
            }
            final AtomicBoolean atomicBoolean = new AtomicBoolean(true);
            // Starts at n - 1, so each ancestor on the same source accounts for one leading
            // segment that is skipped. Example: this node and its parent share the source, n = 2,
            // so segment 0 is skipped and the rest become cells.
            for (int max = Math.max(0, n - 1); max < list2.size(); ++max) {
                final ViewColumn segment = (ViewColumn) list2.get(max);
                list.add(new ColumnCell(this, segment));
                atomicBoolean.set(false);
            }
        }
        else {
            list.addAll((Collection)this.getPathNodes());
        }
        return list;
    }
    
    /**
     * Walks from this node up to the root, inserting each link at the front, so the list runs root
     * first and ends with this node; every link also holds this node.
     */
    public List getPathNodes() {
        final List list = new ArrayList();
        for (TableViewNode tableViewNode = this; tableViewNode != null; tableViewNode = (TableViewNode) tableViewNode.getParent().orElse(null)) {
            list.add(0, new ParentLink(this, tableViewNode));
        }
        return list;
    }
    
    /**
     * Opens a field path on a node and returns the deepest resulting node. An empty path with an
     * unchanged leaf type returns the node itself. A path with fields produces one child per
     * segment, all over the same source. Otherwise an ARRAY or OBJECT element type adds a single
     * "$" element node, and any other element type returns the node unchanged.
     */
    private static TableViewNode applyPath(final TableViewNode tableViewNode, final FieldPath fieldPath) {
        final TableViewNode tableViewNode2 = tableViewNode;
        if (fieldPath.isEmpty() && fieldPath.getLeafType() == tableViewNode.getPath().getLeafType()) {
            return tableViewNode;
        }
        if (fieldPath.hasFields()) {
            // one child node per path segment
            final AtomicReference atomicReference = new AtomicReference(tableViewNode2);
            ((List<ViewColumn>) fieldPath.getSegments()).forEach(column -> {
                // Each child's replay opens only its own segment, so replaying a chain repeats the
                // steps one at a time on the rebuilt parent.
                Function fun = (Function)(function -> applyPath((TableViewNode)function, FieldPath.append(FieldPath.empty(), column.getName(), (FieldType) column.findType().orElse(null))));
                // The keys come from the starting node, not from the previous child; each child is
                // not expandable and has no type override.
                final TableViewNode tableViewNode32 = new TableViewNode(((TableViewNode)atomicReference.get()).spec.toBuilder().build(), tableViewNode2.source, (TableViewNode)atomicReference.get(), (Collection)tableViewNode.getKeyedColumns(), column, (FieldType) column.findType().orElse(null), column.getName(), false, null, (Function) fun);
                // defaultCursor carries the parent's selected rows into the new child.
                tableViewNode32.setCursor(tableViewNode32.defaultCursor());
                atomicReference.set(tableViewNode32);
            });
            return (TableViewNode)atomicReference.get();
        }
        // On replay the whole element step is repeated with the same path.
        final Function function2 = (Function)(o -> applyPath((TableViewNode)o, fieldPath));
        switch (fieldPath.getElementType()) {
            case ARRAY:
            case OBJECT: {
                // The column is null and the source stays the same, so the constructor gives this
                // node the parent's path; the element type becomes the type override that
                // findArray checks.
                final TableViewNode tableViewNode32 = new TableViewNode(tableViewNode2.spec.toBuilder().build(), tableViewNode2.source, tableViewNode2, (Collection)tableViewNode.getKeyedColumns(), null, fieldPath.getElementType(), (fieldPath.getElementType() == FieldType.OBJECT) ? "element objects (\"$\")" : "element arrays (\"$\")", false, fieldPath.getElementType(), function2);
                tableViewNode32.setCursor(tableViewNode32.defaultCursor());
                return tableViewNode32;
            }
            default: {
                return tableViewNode2;
            }
        }
    }
    
    /**
     * Roots get the computed cursor; children keep the computed column but take the rows selected
     * in their parent.
     */
    private Cursor2 defaultCursor() {
        if (!this.getParent().isPresent()) {
            return this.computeCursor();
        }
        return this.computeCursor().withRows(((TableViewNode)this.getParent().get()).getLayout().getRows());
    }
    
    /**
     * Picks the starting column: the first data column that is not an id column, else index 2 for
     * an array root that shows its index column and 1 otherwise. Rows always start at [0].
     * Example: an array root with the index column and no data column starts at column 2.
     */
    private Cursor2 computeCursor() {
        final int n = (this.isArrayRoot() && !this.getSpec().skipsIndexColumn()) ? 2 : 1;
        int n2 = n;
        // columns is still null while the constructor runs
        if (this.columns != null) {
            n2 = (int) this.columns.stream().filter(column -> column.getSortColumn().isDataColumn() && !column.isIdColumn()).findFirst().map(column -> this.columns.indexOf(column)).orElse(n);
        }
        if (this.isArrayRoot()) {
            return new Cursor2(Lists.newArrayList(new Integer[] { 0 }), n2);
        }
        return new Cursor2(Lists.newArrayList(new Integer[] { 0 }), n2);
    }
    
    public boolean isArrayRoot() {
        return this.source instanceof ArrayNode;
    }
    
    /**
     * attachDocField uses this to choose the label prefix.
     */
    public boolean spansNonDocument() {
        for (TableViewNode tableViewNode = this; tableViewNode != null; tableViewNode = (TableViewNode) tableViewNode.getParent().orElse(null)) {
            // This is true when any node in the chain views a source that is not a DocumentList.
            if (!(tableViewNode.source instanceof DocumentList)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Navigates from a row cell to the field it holds: it opens the intermediate path, then
     * attaches the field. How the field is found again on replay depends on the key: index keys by
     * element index, a value held by exactly one key by that value, and anything else by the field
     * object. A row with no field under the key returns the node unchanged.
     */
    public static TableViewNode navigateTo2(final TableViewNode tableViewNode, final ColumnKey columnKey, final TableRow tableRow) {
        final DocumentField documentField = (DocumentField)tableRow.getField(columnKey).orElse(null);
        if (documentField == null) {
            return tableViewNode;
        }
        final FieldPath rowPath = tableRow.getPath();
        final Optional pathBetween = pathBetween(tableViewNode.source, (DocumentField)documentField);
        TableViewNode tableViewNode2 = tableViewNode;
        if (pathBetween.isPresent()) {
            final FieldPath fieldPath = (FieldPath)pathBetween.get();
            TableViewNode tableViewNode3;
            // An array root skips only the first path step; other nodes skip as many segments as
            // their own path already has.
            if (tableViewNode2.isArrayRoot()) {
                tableViewNode3 = applyPath(tableViewNode2, FieldPath.skip(fieldPath, 1));
            }
            else {
                tableViewNode3 = applyPath(tableViewNode2, FieldPath.skip(fieldPath, tableViewNode2.getPath().size()));
            }
            tableViewNode2 = tableViewNode3;
        }
        // Index keys are the ones elementsOf creates for array elements, so the element index is
        // what identifies them.
        if (columnKey instanceof CustomColorListener) {
            return navigateToIndex(tableViewNode2, ((CustomColorListener)columnKey).getIndex(), rowPath);
        }
        final Object value = documentField.evaluate(new DocumentReader());
        // count the keys holding the same value; a unique value identifies the target
        final AtomicInteger atomicInteger = new AtomicInteger();
        // The counter is atomic because the parallel stream may run the lambda on several threads;
        // collecting into a set only forces the stream to run. Example: keys valued 1, 2, 2 give a
        // count of 1 for value 1 and 2 for value 2.
        tableViewNode2.getKeyedColumns().parallelStream().map(key -> {
            final Object keyValue = key.getField().evaluate(new DocumentReader());
            if (null != keyValue && null != value && keyValue.equals(value)) {
                atomicInteger.incrementAndGet();
            }
            return atomicInteger;
        }).collect(Collectors.toSet());
        // Only a non-null value held by exactly one key is navigated by value; null or shared
        // values fall back to the field itself.
        if (null != value && atomicInteger.intValue() == 1) {
            return navigateToValue(tableViewNode2, value, rowPath);
        }
        return navigateToField(tableViewNode2, documentField);
    }
    
    /**
     * Takes the first key, in encounter order, whose field evaluates to the value, finds that
     * key's field in the data column whose path matches the row path, and attaches it. The replay
     * action repeats this lookup by value on whatever parent it receives, so the field is found
     * again by value rather than by object.
     */
    private static TableViewNode navigateToValue(final TableViewNode tableViewNode, final Object o, final FieldPath fieldPath) {
        Function fun = (Function)(function -> navigateToValue((TableViewNode)function, o, fieldPath));
        DocumentField documentField = (DocumentField) tableViewNode.getKeyedColumns().parallelStream().filter(key -> Objects.equals(key.getField().evaluate(new DocumentReader()), o)).findFirst().map(key -> findFieldByColumn(tableViewNode, key, fieldPath)).orElse(null);
        return attachDocField(tableViewNode, documentField, (Function) fun);
    }
    
    /**
     * Works like navigateToValue but selects the index key with the given element index, so on
     * replay the element at that position is chosen again.
     */
    private static TableViewNode navigateToIndex(final TableViewNode tableViewNode, final int n, final FieldPath fieldPath) {
        Function fun = (Function)(function -> navigateToIndex((TableViewNode)function, n, fieldPath));
        DocumentField documentField = (DocumentField) tableViewNode.getKeyedColumns().parallelStream().filter(CustomColorListener.class::isInstance).map(CustomColorListener.class::cast).filter(indexedKey -> Objects.equals(n, indexedKey.getIndex())).findFirst().map(indexedKey -> findFieldByColumn(tableViewNode, (ColumnKey) indexedKey, fieldPath)).orElse(null);
        return attachDocField(tableViewNode, documentField, (Function) fun);
    }
    
    /**
     * Returns the key's field in the first data column whose path matches the given path, or null
     * when no such column exists or it has no field for the key.
     */
    private static DocumentField findFieldByColumn(final TableViewNode tableViewNode, final ColumnKey columnKey, final FieldPath fieldPath) {
        TableRow tableRow = (TableRow) tableViewNode.getColumns().stream().filter(row -> {
            if (row.getSortColumn().isDataColumn()) {
                return row.getPath().matches(fieldPath);
            }
            return false;
        }).findFirst().orElse(null);
        return (DocumentField)((tableRow != null) ? tableRow.getField(columnKey).orElse(null) : null);
    }
    
    /**
     * Opens a child node for a selected field: an ArrayNode gets one index key per element and an
     * expandable "(array)" label, and a DocumentArray gets a single key for itself and OBJECT
     * type. Any other field, or null, returns the node unchanged. The given function becomes the
     * child's replay action.
     */
    private static TableViewNode attachDocField(final TableViewNode tableViewNode, final DocumentField documentField, final Function function) {
        if (documentField == null) {
            return tableViewNode;
        }
        TableViewNode tableViewNode2 = tableViewNode;
        // The "{selected doc} " prefix appears only while every node in the chain views a
        // DocumentList. Under an array root it is replaced by the element name.
        String s = tableViewNode2.spansNonDocument() ? "" : "{selected doc} ";
        String s2 = s;
        final Optional pathBetween = pathBetween(tableViewNode2.source, documentField);
        if (pathBetween.isPresent()) {
            final FieldPath fieldPath = (FieldPath)pathBetween.get();
            // Example: under an array root whose path to the field starts with items, the prefix
            // becomes {element items} followed by a space.
            if (tableViewNode2.isArrayRoot() && !fieldPath.isEmpty()) {
                s2 = "{element " + fieldPath.getSegment(0).getName() + "} ";
            }
        }
        // A field whose parent is an ArrayNode is itself an element, so its label gets element
        // before the name, as in {selected doc} element tags (array).
        if (documentField instanceof ArrayNode) {
            if (documentField.getParent() instanceof ArrayNode) {
                s2 = s2 + "element ";
            }
            final TableViewNode tableViewNode3 = new TableViewNode(tableViewNode2.spec.toBuilder().build(), documentField, tableViewNode2, (Collection)elementsOf((ArrayNode)documentField), null, FieldType.ARRAY, s2 + documentField.getName() + " (array)", true, null, function);
            // Unlike the children applyPath creates, these start from a fresh cursor at row 0
            // rather than from the parent's rows.
            tableViewNode3.setCursor(tableViewNode3.computeCursor());
            return tableViewNode3;
        }
        if (documentField instanceof DocumentArray) {
            if (documentField.getParent() instanceof ArrayNode) {
                s2 = s2 + "element ";
            }
            final TableViewNode tableViewNode3 = new TableViewNode(tableViewNode2.spec.toBuilder().build(), documentField, tableViewNode2, (Collection)ImmutableList.of((Object)new ColumnKey(documentField)), null, FieldType.OBJECT, s2 + documentField.getName(), false, null, function);
            tableViewNode3.setCursor(tableViewNode3.computeCursor());
            return tableViewNode3;
        }
        return tableViewNode2;
    }
    
    // Path from the given source down to the field, empty when the field is not reachable from it
    private static Optional pathBetween(final Object o, final DocumentField documentField) {
        // Example: path nodes [L, d, a, f] for field f with source d; the search finds d at 1, n
        // becomes 2, and the path holds only a, because the last entry is never appended.
        final List pathNodes = documentField.getPathNodes();
        int n;
        // The search runs from the end, so the occurrence closest to the field wins; on a hit n
        // moves past the source, otherwise the loop ends with n at -1.
        for (n = pathNodes.size() - 1; n >= 0; --n) {
            if (pathNodes.get(n) == o) {
                ++n;
                break;
            }
        }
        // When the source is not on the path, the path starts at the top. It is empty only when
        // the source is a DocumentList other than the field's root that does not contain that root.
        if (n < 0) {
            if (o != documentField.getRoot() && o instanceof DocumentList && !((DocumentList)o).getDocuments().contains(documentField.getRoot())) {
                return Optional.empty();
            }
            n = 0;
        }
        FieldPath fieldPath = FieldPath.empty();
        while (n < pathNodes.size() - 1) {
            fieldPath = FieldPath.append(fieldPath, ((DocumentField) pathNodes.get(n)).getName(), ((DocumentField) pathNodes.get(n)).getType());
            ++n;
        }
        return Optional.ofNullable(fieldPath);
    }
    
    /**
     * Creates a root over a DocumentList with a fresh ViewSpec and one key per document in list
     * order; it has no parent and no replay action, as the constructor requires.
     */
    public static TableViewNode forDocument(final DocumentList document3) {
        return new TableViewNode(new ViewSpec(), document3, null, ImmutableList.copyOf((Collection)document3.getDocuments().stream().map(document -> new ColumnKey(document)).collect(Collectors.toList())), null, FieldType.DOCUMENT, document3.getName(), false, null, null);
    }
    
    /**
     * Builds a new root over the list and, when an old node is given, replays its chain, then
     * takes over the old node's cursor and realigns the column by sort column and path through
     * syncCursor.
     */
    public static TableViewNode forDocumentIn(final DocumentList document3, final TableViewNode tableViewNode) {
        TableViewNode tableViewNode2 = forDocument(document3);
        if (tableViewNode != null) {
            tableViewNode2 = tableViewNode2.replayChain(tableViewNode);
            tableViewNode2.setCursor(tableViewNode.getLayout());
            tableViewNode.syncCursor(tableViewNode2);
        }
        return tableViewNode2;
    }
    
    // Re-applies the navigation steps of the given chain, root first, onto this node
    private TableViewNode replayChain(TableViewNode withSpec) {
        final List list = new ArrayList();
        while (withSpec != null) {
            list.add(0, withSpec);
            withSpec = (TableViewNode) withSpec.getParent().orElse(null);
        }
        TableViewNode tableViewNode = this;
        // The old chain's root has no replay action, so it contributes only its spec; each later
        // node first repeats its step on the new chain and then applies its own spec, so its spec
        // settings carry over.
        for (final TableViewNode tableViewNode2 : (List<TableViewNode>)list) {
            final TableViewNode tableViewNode3 = tableViewNode;
            if (tableViewNode2.getReplayAction() != null) {
                tableViewNode = (TableViewNode) tableViewNode2.getReplayAction().apply(tableViewNode);
            }
            tableViewNode = tableViewNode.withSpec(tableViewNode2.spec);
            if (tableViewNode3 == tableViewNode) {
                return tableViewNode;
            }
        }
        return tableViewNode;
    }
    
    public static TableViewNode forSource(final ArrayDocumentField arrayDocumentField) {
        return forSourceIn(arrayDocumentField, (TableViewNode)null);
    }
    
    /**
     * Unwraps the array held by the field; the wrapped object must be an ArrayNode or the cast
     * fails.
     */
    public static TableViewNode forSourceIn(final ArrayDocumentField arrayDocumentField, final TableViewNode tableViewNode) {
        return forArrayIn((ArrayNode)arrayDocumentField.getWrappedObject(), tableViewNode);
    }
    
    /**
     * Creates an expandable root over an array, with an array-mode spec and one index key per
     * element.
     */
    public static TableViewNode forArray(final ArrayNode arrayNode) {
        return new TableViewNode(new ViewSpec().withArrayMode(true), (Object)arrayNode, null, elementsOf(arrayNode), null, FieldType.ARRAY, "Array", true, null, null);
    }
    
    /**
     * Unlike forDocumentIn, this does not copy the old node's cursor; only the chain is replayed.
     */
    public static TableViewNode forArrayIn(final ArrayNode arrayNode, final TableViewNode tableViewNode) {
        TableViewNode tableViewNode2 = forArray(arrayNode);
        if (tableViewNode != null) {
            tableViewNode2 = tableViewNode2.replayChain(tableViewNode);
        }
        return tableViewNode2;
    }
    
    /**
     * Pairs each element with its position, starting at 0, so navigateToIndex can find it again by
     * index.
     */
    private static ImmutableList elementsOf(final ArrayNode arrayNode) {
        final List list = new ArrayList();
        final List elements = arrayNode.getElements();
        for (int i = 0; i < elements.size(); ++i) {
            list.add(new CustomColorListener((DocumentField) elements.get(i), i));
        }
        return ImmutableList.copyOf((Collection)list);
    }
    
    /**
     * Gathers the given documents into a new DocumentList in iteration order and shows it as a
     * document root.
     */
    public static TableViewNode forElements(final Collection collection) {
        final DocumentList document = DocumentList.create();
        collection.forEach((Consumer<Document2>)document::add);
        return forDocument(document);
    }
    
    public FieldPath getPath() {
        return this.path;
    }
    
    /**
     * True when the child directly below the root was opened on a column named _id; the root
     * itself and deeper nodes never match.
     */
    public boolean hasIdColumn() {
        for (TableViewNode tableViewNode = this; tableViewNode != null; tableViewNode = (TableViewNode) tableViewNode.getParent().orElse(null)) {
            if (tableViewNode.getParent().isPresent() && !((TableViewNode)tableViewNode.getParent().get()).getParent().isPresent() && tableViewNode.getColumn() != null && Objects.equals(tableViewNode.getColumn().getName(), "_id")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Rebuilds the whole chain from the root's source by replaying this node's steps, then
     * realigns the column selection from this node.
     */
    public TableViewNode reload() {
        final TableViewNode forDocumentIn;
        final TableViewNode root = this.root();
        if (root.getSource() instanceof DocumentList) {
            forDocumentIn = forDocumentIn((DocumentList)root.getSource(), this);
        }
        else {
            // Any root whose source is not a DocumentList is cast to ArrayNode.
            forDocumentIn = forArrayIn((ArrayNode)root.getSource(), this);
        }
        this.syncCursor(forDocumentIn);
        return forDocumentIn;
    }
    
    public ViewSpec getSpec() {
        return this.spec;
    }
    
    private static TableViewNode navigateToField(final TableViewNode tableViewNode, final DocumentField documentField) {
        return attachDocField(tableViewNode, documentField, (Function)(o -> navigateToField((TableViewNode)o, documentField)));
    }
    
    /**
     * Sorts by the given column and records no column name in the spec.
     */
    public TableViewNode sortedBy(final SortColumn sortColumn, final SortDirection sortDirection) {
        return this.withSpec(this.getSpec().withSort(sortColumn, null, sortDirection));
    }
    
    /**
     * Sorts by the column with the given name, then moves the cursor onto that column in the
     * rebuilt node, found by object identity.
     */
    public TableViewNode sortedByName(final String s, final SortDirection sortDirection) {
        final TableRow tableRow = (TableRow) this.columns.stream().filter(column -> Objects.equals(column.getName(), s)).findFirst().orElse(null);
        final TableViewNode withSpec = this.withSpec(this.getSpec().withSort(tableRow.getSortColumn(), s, sortDirection));
        withSpec.findColumn(s).ifPresent(column -> withSpec.setCursor(withSpec.getLayout().withColumnIndex(Iterables.indexOf(withSpec.getColumns(), candidate -> candidate == column))));
        return withSpec;
    }
    
    public TableViewNode withState(final DocsTableViewState docsTableViewState) {
        return this.withSpec(this.getSpec().withState(docsTableViewState));
    }
    
    /**
     * Rebuilds the node with the given set as the spec's visible columns.
     */
    public TableViewNode withColumnSet(final HashSet set) {
        return this.withSpec(this.getSpec().withVisibleColumns(set));
    }
}
