package t3.utils.sqlexport.mongomappings;

public class SqlRecordSession$Log$Message {
        /**
         * Uses the JVM's default time zone, with whole seconds only.
         */
        private static final java.time.format.DateTimeFormatter TIMESTAMP_FORMAT = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(java.time.ZoneId.systemDefault());

        private static final int maxTypeNameLength;

        static {
            // Padding width that keeps message text aligned. WARNING is the longest name, giving
            // 7. The fallback of 10 applies only if the enum were empty.
            int max = java.util.Arrays.stream(t3.utils.sqlexport.mongomappings.SqlRecordSession$Log$Message$Type.values()).map(java.lang.Enum::name).mapToInt(java.lang.String::length).max().orElse(10);
            maxTypeNameLength = max;
        }

        @lombok.Getter
        private t3.utils.sqlexport.mongomappings.SqlRecordSession$Log$Message$Type type;
        @lombok.Getter
        private java.time.Instant timestamp;
        @lombok.Getter
        private java.lang.String message;
        @lombok.Getter
        private java.lang.String tableName;
        @lombok.Getter
        private java.lang.String rowName;

        /**
         * The timestamp is taken here, when the message is created, not when it is written.
         */
        public SqlRecordSession$Log$Message(t3.utils.sqlexport.mongomappings.SqlRecordSession$Log$Message$Type type, java.lang.String message, java.lang.String tableName, java.lang.String rowName) {
            super();
            this.type = type;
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
            java.lang.StringBuilder result = new java.lang.StringBuilder();
            result.append(t3.utils.sqlexport.mongomappings.SqlRecordSession$Log$Message.TIMESTAMP_FORMAT.format(timestamp));
            result.append(" ");
            java.lang.String paddedTypeName = org.apache.commons.lang3.StringUtils.rightPad(type.name(), t3.utils.sqlexport.mongomappings.SqlRecordSession$Log$Message.maxTypeNameLength, ' ');
            result.append(paddedTypeName);
            result.append(" ");
            // With table 'orders' and row 'items' the line reads "'orders', 'items': text". With
            // neither, the text follows the type directly.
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
    }
