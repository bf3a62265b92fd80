package t3.utils.sqlexport.mongomappings;

/**
 * Keeps recent messages in memory, counts every message by type and can copy each one to a file.
 */
public class SqlRecordSession$Log {
        private final t3.utils.sqlexport.mongomappings.SqlRecordSession session;
        @lombok.Getter
        private final java.util.List messages;
        private java.io.PrintWriter writer = null;
        @lombok.Getter
        private long totalCount = 0L;
        /**
         * Indexed by Message Type ordinal, one slot per constant.
         */
        private long[] countsByType;

        public SqlRecordSession$Log(t3.utils.sqlexport.mongomappings.SqlRecordSession session) {
            super();
            this.session = session;
            messages = new java.util.LinkedList<>();
            totalCount = 0L;
            countsByType = new long[t3.utils.sqlexport.mongomappings.SqlRecordSession$Log$Message$Type.values().length];
        }

        public SqlRecordSession$Log(t3.utils.sqlexport.mongomappings.SqlRecordSession session, java.io.File logFile) {
            super();
            this.session = session;
            messages = new java.util.LinkedList<>();
            totalCount = 0L;
            countsByType = new long[t3.utils.sqlexport.mongomappings.SqlRecordSession$Log$Message$Type.values().length];
            if (logFile != null) {
                openWriter(logFile);
            }
        }

        /**
         * Missing parent directories are created first because FileWriter cannot create them. An
         * existing file is overwritten. If opening fails, the writer stays null and messages are
         * kept only in memory.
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
            int index = t3.utils.sqlexport.mongomappings.SqlRecordSession$Log$Message$Type.WARNING.ordinal();
            return countsByType[index];
        }

        public void info(java.lang.String text) {
            add(t3.utils.sqlexport.mongomappings.SqlRecordSession$Log$Message$Type.INFO, text);
        }

        public void warn(java.lang.String text) {
            add(t3.utils.sqlexport.mongomappings.SqlRecordSession$Log$Message$Type.WARNING, text);
        }

        public void error(java.lang.String text) {
            add(t3.utils.sqlexport.mongomappings.SqlRecordSession$Log$Message$Type.ERROR, text);
        }

        private void add(t3.utils.sqlexport.mongomappings.SqlRecordSession$Log$Message$Type type, java.lang.String text) {
            // Locked so the trimming, the append and the counters change together when several
            // threads log.
            synchronized (this) {
                // Removes the oldest entries until there is room for one more. A loop rather than
                // a single removal means a lowered limit still takes effect.
                while (messages.size() >= t3.utils.sqlexport.mongomappings.SqlRecordSession.MAX_LOG_ENTRIES) {
                    messages.remove(0);
                }
                java.lang.String table = session.getCurrentTableName();
                java.lang.String row = session.getCurrentIndexName();
                t3.utils.sqlexport.mongomappings.SqlRecordSession$Log$Message entry = new t3.utils.sqlexport.mongomappings.SqlRecordSession$Log$Message(type, text, table, row);
                messages.add(entry);
                ++totalCount;
                int index = type.ordinal();
                ++countsByType[index];
                writeMessage(entry);
            }
        }

        private void writeMessage(t3.utils.sqlexport.mongomappings.SqlRecordSession$Log$Message entry) {
            if (writer != null) {
                java.lang.String textual = entry.toString();
                // The writer is buffered, so lines reach the file only on flush or close.
                writer.println(textual);
            }
        }

        /**
         * Does nothing when no file was opened. Messages held in memory are kept.
         */
        public void close() {
            if (writer != null) {
                writer.close();
            }
        }
    }
