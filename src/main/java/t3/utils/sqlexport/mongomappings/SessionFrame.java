package t3.utils.sqlexport.mongomappings;

/**
 * One entry of the export session's frame stack: the mapping path and the row being written.
 */
class SessionFrame {
    /**
     * Both fields are final, so a frame never changes once it is built.
     */
    final String table;
    final String index;

    SessionFrame(String table, String index) {
        this.table = table;
        this.index = index;
    }
}
