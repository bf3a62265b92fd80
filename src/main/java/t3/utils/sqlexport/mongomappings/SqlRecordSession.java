/*
 * Holds the state of one export: a stack of frames naming where the export currently is, a log,
 * and primary key values resolved so far. enterFrame and exitFrame must be called in pairs, and
 * the log reads the top frame to tag each message with a table and row name. resolveValue first
 * looks at values stored through storeValue and falls back to the caller's source map by item type
 * name; storeValue with key set also records the value in exportedKeys. State is INITIALIZED after
 * construction, RUNNING on enterFrame and DONE on close.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.ArrayDeque;
import java.util.HashMap;

import app.utils.ManagedComponent;
import lombok.Getter;

/**
 * Represents an export session that keeps track of the stack frames and logging.
 * It also stores primary key values per table.
 */
public class SqlRecordSession {
    @Getter
    private final java.lang.String name;
    /**
     * Changed by enterFrame and close as well as by setState.
     */
    @Getter
    private SqlRecordSession.State state;
    @Getter
    private SqlRecordSession.Log log;
    /**
     * Used as a stack: enterFrame pushes, exitFrame pops, and the current names come from the top;
     * empty means no current table or row.
     */
    private java.util.Deque frames;
    /**
     * Values stored with storeValue, keyed by item type; resolveValue checks these first.
     */
    private final java.util.Map resolvedValues;
    /**
     * Only the values stored with key set to true, keyed by item type.
     */
    @Getter
    private final java.util.Map exportedKeys = new HashMap<>();
    /**
     * Caller-supplied raw values keyed by item type name, used when nothing was stored for a type;
     * kept as given.
     */
    private final java.util.Map sourceValues;

    /**
     * With a file the log also writes each message there; a null file gives a memory-only log like
     * the other constructor.
     */
    public SqlRecordSession(java.lang.String name, java.io.File file, java.util.Map object) {
        super();
        this.name = name;
        state = SqlRecordSession.State.INITIALIZED;
        log = new SqlRecordSession.Log(this, file);
        frames = new ArrayDeque<>();
        resolvedValues = new HashMap<>();
        sourceValues = object;
    }

    public SqlRecordSession(java.lang.String name, java.util.Map object) {
        super();
        this.name = name;
        state = SqlRecordSession.State.INITIALIZED;
        log = new SqlRecordSession.Log(this);
        frames = new ArrayDeque<>();
        resolvedValues = new HashMap<>();
        sourceValues = object;
    }

    /**
     * Marks the session DONE and closes the log file if one is open.
     */
    public void close() {
        state = SqlRecordSession.State.DONE;
        log.close();
    }

    public void setState(SqlRecordSession.State state) {
        this.state = state;
    }

    /**
     * Null when no frame is open; Log.add records this as the row name.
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
     * Stored values take priority, and since the check uses containsKey a type stored with a null
     * value returns null without falling back. The fallback wraps the raw source value in an
     * SqlValue of the binding's SQL type and isn't cached: for a type named customer and a source
     * entry customer → 42, the result is 42 as the binding's type, mapped to that binding; with no
     * entry anywhere it returns null.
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
     * A later call for the same item type replaces the earlier value in both maps.
     */
    public void storeValue(t3.utils.sqlexport.model.ExportItemType itemtype, t3.utils.sqlexport.model.MappedValue value, boolean key) {
        resolvedValues.put(itemtype, value);
        if (key) {
            exportedKeys.put(itemtype, value);
        }
    }

    /**
     * The frame's path is the dotted path of the binding when it is a MappingNode, otherwise null.
     * The index name carries over from the enclosing frame unless the field is a Document2, in
     * which case it is derived from that document's named node.
     */
    public void enterFrame(t3.utils.sqlexport.mongomappings.Binding binding, app.utils.document.DocumentField field) {
        state = SqlRecordSession.State.RUNNING;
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
     * Must follow a matching enterFrame; ArrayDeque.pop throws NoSuchElementException on an empty
     * stack.
     */
    public void exitFrame() {
        frames.pop();
    }

    /**
     * Cap on messages kept in memory, 64 × 1024 = 65536; older ones are dropped first.
     */
    public static int MAX_LOG_ENTRIES = 64 * 1024;

    public enum State implements ManagedComponent {
        INITIALIZED,
        /**
         * The export is running.
         */
        RUNNING,
        /**
         * Indicates that the export has finished.
         */
        DONE;
    }

    /**
     * Keeps a bounded in-memory list of messages, counts per message type and, when a file is
     * given, a text copy of every message.
     */
    public static class Log {
        private final t3.utils.sqlexport.mongomappings.SqlRecordSession session;
        @lombok.Getter
        private final java.util.List messages;
        private java.io.PrintWriter writer = null;
        /**
         * Counts every message ever added, including ones already dropped from messages.
         */
        @lombok.Getter
        private long totalCount = 0L;
        /**
         * One counter per Message.Type, indexed by ordinal.
         */
        private long[] countsByType;

        public Log(t3.utils.sqlexport.mongomappings.SqlRecordSession session) {
            super();
            this.session = session;
            messages = new java.util.LinkedList<>();
            totalCount = 0L;
            countsByType = new long[SqlRecordSession.Log.Message.Type.values().length];
        }

        /**
         * A null file means memory-only, the same as the one-argument constructor.
         */
        public Log(t3.utils.sqlexport.mongomappings.SqlRecordSession session, java.io.File logFile) {
            super();
            this.session = session;
            messages = new java.util.LinkedList<>();
            totalCount = 0L;
            countsByType = new long[SqlRecordSession.Log.Message.Type.values().length];
            if (logFile != null) {
                openWriter(logFile);
            }
        }

        /**
         * Creates missing parent directories first, and FileWriter overwrites an existing file. If
         * opening fails the error goes to tinylog and writer stays null, so logging continues in
         * memory only.
         */
        private void openWriter(java.io.File logFile) {
            boolean spec = logFile.getParentFile() != null;
            if (spec) {
                logFile.getParentFile().mkdirs();
            }
            try {
                writer = new java.io.PrintWriter(new java.io.BufferedWriter(new java.io.FileWriter(logFile)));
            } catch (java.io.IOException e) {
                org.pmw.tinylog.Logger.error("Failed to write to export log");
            }
        }

        public long getWarningCount() {
            int index = SqlRecordSession.Log.Message.Type.WARNING.ordinal();
            return countsByType[index];
        }

        public void info(java.lang.String text) {
            add(SqlRecordSession.Log.Message.Type.INFO, text);
        }

        public void warn(java.lang.String text) {
            add(SqlRecordSession.Log.Message.Type.WARNING, text);
        }

        public void error(java.lang.String text) {
            add(SqlRecordSession.Log.Message.Type.ERROR, text);
        }

        /**
         * Synchronized so concurrent callers don't interleave eviction, counting and writing.
         * Oldest entries are removed until there is room: with 65536 messages held, one is dropped
         * before the new one is added and the size stays at 65536, while totalCount and
         * countsByType still count the dropped ones.
         */
        private void add(SqlRecordSession.Log.Message.Type type, java.lang.String text) {
            synchronized (this) {
                while (messages.size() >= t3.utils.sqlexport.mongomappings.SqlRecordSession.MAX_LOG_ENTRIES) {
                    messages.remove(0);
                }
                java.lang.String table = session.getCurrentTableName();
                java.lang.String row = session.getCurrentIndexName();
                SqlRecordSession.Log.Message entry = new SqlRecordSession.Log.Message(type, text, table, row);
                messages.add(entry);
                ++totalCount;
                int index = type.ordinal();
                ++countsByType[index];
                writeMessage(entry);
            }
        }

        /**
         * Lines go through a BufferedWriter without flushing, so they may only reach the file once
         * the buffer fills or the log is closed.
         */
        private void writeMessage(SqlRecordSession.Log.Message entry) {
            if (writer != null) {
                java.lang.String textual = entry.toString();
                writer.println(textual);
            }
        }

        public void close() {
            if (writer != null) {
                writer.close();
            }
        }

        public static class Message {
            /**
             * The system zone is attached because an Instant can't be formatted with date and time
             * fields without one.
             */
            private static final java.time.format.DateTimeFormatter TIMESTAMP_FORMAT = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(java.time.ZoneId.systemDefault());

            /**
             * Width the type name is padded to so messages line up; with INFO, WARNING and ERROR
             * it is 7, and the fallback of 10 would apply only to an empty enum.
             */
            private static final int maxTypeNameLength;

            static {
                int max = java.util.Arrays.stream(SqlRecordSession.Log.Message.Type.values()).map(java.lang.Enum::name).mapToInt(java.lang.String::length).max().orElse(10);
                maxTypeNameLength = max;
            }

            @lombok.Getter
            private SqlRecordSession.Log.Message.Type type;
            @lombok.Getter
            private java.time.Instant timestamp;
            @lombok.Getter
            private java.lang.String message;
            @lombok.Getter
            private java.lang.String tableName;
            @lombok.Getter
            private java.lang.String rowName;

            public Message(SqlRecordSession.Log.Message.Type type, java.lang.String message, java.lang.String tableName, java.lang.String rowName) {
                super();
                this.type = type;
                // The timestamp is taken when the message is created, not when it is written.
                timestamp = java.time.Instant.now();
                this.message = message;
                this.tableName = tableName;
                this.rowName = rowName;
            }

            /**
             * Returns a textual representation of the message
             */
            @java.lang.Override
            public java.lang.String toString() {
                // Layout: timestamp, padded type, then the quoted table and row names when
                // present, separated by a comma and followed by a colon, then the text. With table
                // orders and no row this gives "<timestamp> WARNING 'orders': text", and with
                // neither "<timestamp> INFO    text".
                java.lang.StringBuilder result = new java.lang.StringBuilder();
                result.append(SqlRecordSession.Log.Message.TIMESTAMP_FORMAT.format(timestamp));
                result.append(" ");
                java.lang.String paddedTypeName = org.apache.commons.lang3.StringUtils.rightPad(type.name(), SqlRecordSession.Log.Message.maxTypeNameLength, ' ');
                result.append(paddedTypeName);
                result.append(" ");
                boolean hasParts = false;
                if (tableName != null) {
                    result.append("'" + tableName + "'");
                    hasParts = true;
                }
                if (rowName != null) {
                    if (hasParts) {
                        result.append(", ");
                    }
                    result.append("'" + rowName + "'");
                    hasParts = true;
                }
                if (hasParts) {
                    result.append(": ");
                }
                result.append(message);
                return result.toString();
            }

            /**
             * Ordinals index countsByType, so adding or reordering constants changes which counter
             * each type uses.
             */
            public enum Type implements ManagedComponent {

                INFO,
                WARNING,
                ERROR;
            }
        }
    }
}
