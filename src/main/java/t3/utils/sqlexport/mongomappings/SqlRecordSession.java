package t3.utils.sqlexport.mongomappings;

import java.util.ArrayDeque;
import java.util.HashMap;

import lombok.Getter;

/**
 * Represents an export session that keeps track of the stack frames and logging.
 * It also stores primary key values per table.
 */
public class SqlRecordSession {
    @Getter
    private final java.lang.String name;
    @Getter
    private t3.utils.sqlexport.mongomappings.SqlRecordSession$State state;
    @Getter
    private t3.utils.sqlexport.mongomappings.SqlRecordSession$Log log;
    /**
     * Stack of SessionFrame entries. The top frame gives the table and index names attached to
     * each log message, so every enterFrame must be matched by an exitFrame.
     */
    private java.util.Deque frames;
    /**
     * Values stored during this session, keyed by item type. These are checked before the source
     * map.
     */
    private final java.util.Map resolvedValues;
    @Getter
    private final java.util.Map exportedKeys = new HashMap<>();
    /**
     * Raw source values keyed by item type name. This class only reads them.
     */
    private final java.util.Map sourceValues;

    /**
     * Log messages are also written to the file. A null file keeps them in memory only.
     */
    public SqlRecordSession(java.lang.String name, java.io.File file, java.util.Map object) {
        super();
        this.name = name;
        state = t3.utils.sqlexport.mongomappings.SqlRecordSession$State.INITIALIZED;
        log = new t3.utils.sqlexport.mongomappings.SqlRecordSession$Log(this, file);
        frames = new ArrayDeque<>();
        resolvedValues = new HashMap<>();
        sourceValues = object;
    }

    public SqlRecordSession(java.lang.String name, java.util.Map object) {
        super();
        this.name = name;
        state = t3.utils.sqlexport.mongomappings.SqlRecordSession$State.INITIALIZED;
        log = new t3.utils.sqlexport.mongomappings.SqlRecordSession$Log(this);
        frames = new ArrayDeque<>();
        resolvedValues = new HashMap<>();
        sourceValues = object;
    }

    public void close() {
        state = t3.utils.sqlexport.mongomappings.SqlRecordSession$State.DONE;
        log.close();
    }

    public void setState(t3.utils.sqlexport.mongomappings.SqlRecordSession$State state) {
        this.state = state;
    }

    /**
     * Both accessors return null when no frame is open, so messages logged outside a frame carry
     * no table or row.
     */
    protected java.lang.String getCurrentIndexName() {
        if (frames.isEmpty()) {
            return null;
        }
        return (( t3.utils.sqlexport.mongomappings.SessionFrame) (frames.peek())).index;
    }

    protected java.lang.String getCurrentTableName() {
        if (frames.isEmpty()) {
            return null;
        }
        return (( t3.utils.sqlexport.mongomappings.SessionFrame) (frames.peek())).table;
    }

    /**
     * Stored values take precedence over source values. A source value is wrapped with the
     * binding's SQL type but is not stored, so each call builds a new MappedValue. Returns null
     * when neither map has the type.
     */
    public t3.utils.sqlexport.model.MappedValue resolveValue(t3.utils.sqlexport.model.ExportItemType type, t3.utils.sqlexport.model.ExportCategory binding) {
        boolean value = resolvedValues.containsKey(type);
        if (value) {
            t3.utils.sqlexport.model.MappedValue find = ((t3.utils.sqlexport.model.MappedValue) (resolvedValues.get(type)));
            return find;
        } else {
            java.lang.String lookup = type.getName();
            boolean found = sourceValues.containsKey(lookup);
            if (found) {
                t3.veltavio.tosql.SqlValue lookupElement = new t3.veltavio.tosql.SqlValue(binding.getSqlType(), sourceValues.get(lookup));
                t3.utils.sqlexport.model.MappedValue builder = t3.utils.sqlexport.model.MappedValue.of(lookupElement, binding);
                return builder;
            }else {
                return null;
            }
        }
    }

    /**
     * A later store for the same item type replaces the earlier one. Storing with key false leaves
     * any earlier entry in exportedKeys in place.
     */
    public void storeValue(t3.utils.sqlexport.model.ExportItemType itemtype, t3.utils.sqlexport.model.MappedValue value, boolean key) {
        resolvedValues.put(itemtype, value);
        if (key) {
            exportedKeys.put(itemtype, value);
        }
    }

    /**
     * Marks the session running and pushes a frame. Without a Document2 field, the accessor is
     * inherited from the enclosing frame, so nested frames keep the outer row name.
     */
    public void enterFrame(t3.utils.sqlexport.mongomappings.Binding binding, app.utils.document.DocumentField field) {
        state = t3.utils.sqlexport.mongomappings.SqlRecordSession$State.RUNNING;
        java.lang.String spec = null;
        if (binding instanceof t3.utils.sqlexport.mongomappings.MappingNode) {
            t3.utils.sqlexport.mongomappings.MappingNode node = (( t3.utils.sqlexport.mongomappings.MappingNode) (binding));
            spec = node.joinPath(".");
        }
        java.lang.String accessor = getCurrentIndexName();
        if (field instanceof app.utils.document.Document2) {
            app.utils.document.Document2 branch = (( app.utils.document.Document2) (field));
            accessor = t3.utils.naming.DocumentReader.toDocumentName(t3.veltavio.tosql.SqlNames.toName(branch.getNamedNode()));
        }
        t3.utils.sqlexport.mongomappings.SessionFrame frame = new t3.utils.sqlexport.mongomappings.SessionFrame(spec, accessor);
        frames.push(frame);
    }

    /**
     * Throws NoSuchElementException when no frame is open.
     */
    public void exitFrame() {
        frames.pop();
    }

    /**
     * Caps the in-memory messages at 65536, and the oldest are dropped first. Totals, per-type
     * counts and file output are not capped.
     */
    public static int MAX_LOG_ENTRIES = 64 * 1024;
}
