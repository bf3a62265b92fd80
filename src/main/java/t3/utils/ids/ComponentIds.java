/*
 * Gathers the string IDs that name individual UI components: the connection tree and its buttons,
 * toolbar buttons, the collection view's query inputs and result views, the IntelliShell widgets,
 * the URI connection buttons and a CSV import field. The class is final and holds only static
 * constant fields, so it carries no state.
 */
package t3.utils.ids;

public final class ComponentIds {
    /**
     * Unlike the component IDs below, this value is wrapped in delimiters rather than being a
     * plain upper-case name; keep it apart from the per-component constants.
     */
    public static final String COMPONENT_ID_MARKER = "@@_3T_COMPONENT_ID_@@";

    public static final String OPEN_CONNECTIONS_TREE_ID = "OPEN_CONNECTIONS_TREE";
    public static final String NEW_CONNECTION_BUTTON_ID = "NEW_CONNECTION_BUTTON";
    public static final String NEW_CONNECTION_GROUP_BUTTON_ID = "NEW_CONNECTION_GROUP_BUTTON";

    public static final String OPEN_AGGREGATION_TOOLBAR_BUTTON_ID = "OPEN_AGGREGATION_TOOLBAR_BUTTON";
    public static final String BACKGROUND_OPERATIONS_HIDE_BUTTON_ID = "BACKGROUND_OPERATIONS_HIDE_BUTTON";
    public static final String BACKGROUND_OPERATIONS_SHOW_BUTTON_ID = "BACKGROUND_OPERATIONS_SHOW_BUTTON";

    /**
     * These five input boxes and the run button below share the COLLECTION_VIEW_ prefix, which
     * groups them with the result-view IDs that follow.
     */
    public static final String COLLECTION_VIEW_QUERY_BOX_ID = "COLLECTION_VIEW_QUERY_BOX";
    public static final String COLLECTION_VIEW_PROJECTION_BOX_ID = "COLLECTION_VIEW_PROJECTION_BOX";
    public static final String COLLECTION_VIEW_SORT_BOX_ID = "COLLECTION_VIEW_SORT_BOX";
    public static final String COLLECTION_VIEW_SKIP_BOX_ID = "COLLECTION_VIEW_SKIP_BOX";
    public static final String COLLECTION_VIEW_LIMIT_BOX_ID = "COLLECTION_VIEW_LIMIT_BOX";
    public static final String COLLECTION_VIEW_RUN_BUTTON_ID = "COLLECTION_VIEW_RUN_BUTTON";
    public static final String COLLECTION_VIEW_RESULTS_VIEW_TYPE_BUTTON_ID = "COLLECTION_VIEW_RESULTS_VIEW_TYPE_BUTTON";

    /**
     * The values of these three result-view IDs end in an extra suffix (_TREE, _TABLE, _EDITOR)
     * that the constant names lack, so refer to them through the constants rather than building
     * the string from the name.
     */
    public static final String COLLECTION_VIEW_RESULTS_TREE_VIEW_ID = "COLLECTION_VIEW_RESULTS_TREE_VIEW_TREE";
    public static final String COLLECTION_VIEW_RESULTS_TABLE_VIEW_ID = "COLLECTION_VIEW_RESULTS_TABLE_VIEW_TABLE";
    public static final String COLLECTION_VIEW_RESULTS_JSON_VIEW_ID = "COLLECTION_VIEW_RESULTS_JSON_VIEW_EDITOR";

    public static final String INTELLISHELL_VIEW_OPEN_BUTTON_ID = "INTELLISHELL_VIEW_OPEN_BUTTOIN";
    public static final String RUN_INTELLISHELL_SCRIPT_BUTTON_ID = "RUN_INTELLISHELL_SCRIPT_BUTTON";
    public static final String INTELLISHELL_COMPOSITE_ID = "INTELLISHELL_COMPOSITE";
    public static final String INTELLISHELL_COMPOSITE_TAB_ITEM_ID = "INTELLISHELL_COMPOSITE_TAB_ITEM";
    public static final String INTELLISHELL_INPUT_CANVAS_ID = "INTELLISHELL_INPUT_CANVAS";
    public static final String INTELLISHELL_OUTPUT_EDITOR_ID = "INTELLISHELL_OUTPUT_EDITOR";
    public static final String INTELLISHELL_RAW_OUTPUT_TEXT_ID = "INTELLISHELL_RAW_OUTPUT_TEXT";

    public static final String NEW_CONNECTION_FROM_URI_BUTTON_ID = "NEW_CONNECTION_FROM_URI_BUTTON";
    public static final String NEW_CONNECTION_TO_URI_BUTTON_ID= "NEW_CONNECTION_TO_URI_BUTTON";

    /**
     * The only ID in this class for the CSV import dialog.
     */
    public static final String IMPORT_CSV_TARGET_DB_TEXT_ID = "IMPORT_CSV_TARGET_DB_TEXT";
}
