/*
 * Names the features behind the licence gate: Edition.grants decides per edition, and a refusal
 * message turns a name such as COPY_DOCUMENT_AS_CSV into "Copy document as csv".
 */
package app.utils;

/**
 * The features behind the licence gate; {@link Edition#grants(AppFeature)} says which edition grants which.
 */
public enum AppFeature {
    ADD_FIELD,
    AI_HELPER,
    AI_HELPER_PLUS,
    COMPARE_AND_SYNC,
    CONNECTION_COLORING,
    COPY_DOCUMENT_AS_CSV,
    COPY_DOCUMENT_FOR_EXCEL,
    /**
     * Granted only by ENTERPRISE, like ORACLE_DB and SYBASE_DB.
     */
    DB2,
    EDIT_VALUE_TYPE,
    FOLLOW_REFERENCE,
    GRIDFS_TAB,
    ORACLE_DB,
    QUERY_PROFILER,
    READ_ONLY_LOCK,
    REMOVE_FIELD,
    RENAME_FIELD,
    SAVED_QUERIES_AND_HISTORY,
    SCHEMA_EXPLORER,
    SQL_IMPORT,
    SQL_QUERY,
    SYBASE_DB,
    TABLE_VIEW_SEARCH,
    TAB_COLORING,
    TASKS,
    TEAM_SHARING,
    TOGGLE_EMBEDDED_FIELDS,
    TREE_VIEW_SEARCH,
    VALUE_SEARCH,
    VISUAL_EXPLAIN
}
