/*
 * Holds the keyboard shortcuts for every ShortcutAction as two layers: a shared table of defaults
 * and a per-instance map of user overrides. The defaults are built once when the class loads, and
 * a few actions get different keys depending on what Platform reports (Windows, Linux, Mac or
 * other). Lookups go through bindings(), which returns the override list when one exists,
 * otherwise the default list, otherwise an empty list. The overrides are edited with add, remove,
 * reset, unset and clear, and they round-trip through a map of action names to lists of serialized
 * integers via load and exportMap. copy, equals and hashCode work on the overrides alone, so the
 * defaults never take part in persistence or comparison.
 */
package t3.utils.keymap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.pmw.tinylog.Logger;

import app.utils.Platform;

public class KeyBindings {

    /**
     * Default strokes per action, shared by all instances and filled once by the static
     * initializer below. An action with no entry here resolves to an empty list through
     * defaultsFor. Each list is ordered, and its first element is what primary and primaryCode
     * report. Nothing checks that a stroke is unique, so the same stroke (for example MOD1+C)
     * appears under many actions.
     */
    private static final Map<ShortcutAction, List<KeyStroke>> defaultBindings;

    /**
     * User overrides, keyed by action. Having an entry at all, even an empty list, hides the
     * default for that action. Removing the entry through unset or clear restores the default.
     * This map is the only state that load fills, exportMap writes out, and equals and hashCode
     * compare.
     */
    private final Map<ShortcutAction, List<KeyStroke>> customBindings;

    static {
        // Lists are built with List.of or Collections.emptyList, so every default list is
        // unmodifiable. add and remove therefore copy a list before changing it and never edit
        // these lists in place.
        defaultBindings = new HashMap<>();

        // Main menu - Query
        defaultBindings.put(ShortcutAction.MAIN_MENU_QUERY_LOAD_QUERY, List.of(KeyStroke.of(SWT.MOD1, 'O')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_QUERY_SAVE_QUERY, List.of(KeyStroke.of(SWT.MOD1, 'S')));
        // An empty list registers the action with no default stroke. Lookups give the same result
        // as for an action that is missing from the table.
        defaultBindings.put(ShortcutAction.MAIN_MENU_QUERY_SAVE_QUERY_AS, Collections.emptyList());

        // Main menu - Tasks
        defaultBindings.put(ShortcutAction.MAIN_MENU_TASK_LOAD_TASK, List.of(KeyStroke.of(SWT.MOD1 | SWT.ALT, 'O')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_TASK_SAVE_TASK, List.of(KeyStroke.of(SWT.MOD1 | SWT.ALT, 'S')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_TASK_SAVE_TASK_AS, Collections.emptyList());

        // Main menu - File
        defaultBindings.put(ShortcutAction.MAIN_MENU_FILE_CONNECT, List.of(KeyStroke.of(SWT.MOD1, 'N')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_FILE_OPEN_INTELLISHELL, List.of(KeyStroke.of(SWT.MOD1, 'L')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_FILE_OPEN_SQL, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'L')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_FILE_OPEN_TASKS, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'T')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_FILE_OPEN_FILE, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'O')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_FILE_SAVE_FILE, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'S')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_FILE_SAVE_FILE_AS, Collections.emptyList());

        // The platform is checked once, at class initialization, so the chosen defaults stay fixed
        // for the life of the process. Windows gets ALT+X; every other platform gets MOD1+Q.
        if (Platform.isWindows()) {
            defaultBindings.put(ShortcutAction.MAIN_MENU_FILE_EXIT, List.of(KeyStroke.of(SWT.ALT, 'X')));
        } else {
            defaultBindings.put(ShortcutAction.MAIN_MENU_FILE_EXIT, List.of(KeyStroke.of(SWT.MOD1, 'Q')));
        }

        // Main menu - Edit
        defaultBindings.put(ShortcutAction.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT, List.of(KeyStroke.of(SWT.MOD1, 'C')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_EDIT_COPY_VALUE, List.of(KeyStroke.of(SWT.ALT | SWT.SHIFT, 'C')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_EDIT_COPY_FIELD, List.of(KeyStroke.of(SWT.MOD1 | SWT.ALT, 'C')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_EDIT_COPY_PATH, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT | SWT.ALT, 'C')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_EDIT_COPY_DOCUMENT, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'C')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_EDIT_PASTE_DOCUMENTS, List.of(KeyStroke.of(SWT.MOD1, 'V')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_EDIT_PREFERENCES, List.of(KeyStroke.of(SWT.CONTROL, 'P')));

        // Main menu - Databases
        defaultBindings.put(ShortcutAction.MAIN_MENU_DATABASE_COPY_DATABASES, List.of(KeyStroke.of(SWT.MOD1, 'C')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_DATABASE_PASTE_DATABASES, List.of(KeyStroke.of(SWT.MOD1, 'V')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_DATABASE_PASTE_COLLECTIONS, List.of(KeyStroke.of(SWT.MOD1, 'V')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_DATABASE_DROP, List.of(KeyStroke.of(SWT.DEL)));

        // Main menu - Collection
        defaultBindings.put(ShortcutAction.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB, List.of(KeyStroke.of(SWT.F10)));
        defaultBindings.put(ShortcutAction.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR, List.of(KeyStroke.of(SWT.F4)));
        defaultBindings.put(ShortcutAction.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE, List.of(KeyStroke.of(SWT.MOD1, 'M')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_COLLECTION_INSERT_DOCUMENT, List.of(KeyStroke.of(SWT.MOD1, 'D')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_COLLECTION_UPDATE_DIALOG, List.of(KeyStroke.of(SWT.MOD1, 'U')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_COLLECTION_REMOVE_DIALOG, List.of(KeyStroke.of(SWT.F8)));
        defaultBindings.put(ShortcutAction.MAIN_MENU_COLLECTION_TOGGLE_VQB, List.of(KeyStroke.of(SWT.MOD1, 'B')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'B')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_COLLECTION_COPY, List.of(KeyStroke.of(SWT.MOD1, 'C')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_COLLECTION_CLEAR, List.of(KeyStroke.of(SWT.CONTROL, SWT.DEL)));
        defaultBindings.put(ShortcutAction.MAIN_MENU_COLLECTION_DROP, List.of(KeyStroke.of(SWT.DEL)));

        // Main Menu - Indexes
        defaultBindings.put(ShortcutAction.MAIN_MENU_INDEX_COPY, List.of(KeyStroke.of(SWT.MOD1, 'C')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_INDEX_DROP, List.of(KeyStroke.of(SWT.DEL)));
        defaultBindings.put(ShortcutAction.MAIN_MENU_INDEX_EDIT, List.of(KeyStroke.of(SWT.CR)));

        // Main menu - Document
        defaultBindings.put(ShortcutAction.MAIN_MENU_DOCUMENT_EDIT_VALUE, List.of(KeyStroke.of(SWT.MOD1, 'E')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_DOCUMENT_REMOVE_FIELD, List.of(KeyStroke.of(SWT.DEL)));
        defaultBindings.put(ShortcutAction.MAIN_MENU_DOCUMENT_RENAME_FIELD, List.of(KeyStroke.of(SWT.SHIFT, SWT.F2)));
        defaultBindings.put(ShortcutAction.MAIN_MENU_DOCUMENT_ADD_FIELD, List.of(KeyStroke.of(SWT.MOD1, 'K')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT, List.of(KeyStroke.of(SWT.F3)));
        defaultBindings.put(ShortcutAction.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT, List.of(KeyStroke.of(SWT.MOD1, 'J')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT, List.of(KeyStroke.of(SWT.SHIFT, SWT.DEL)));
        defaultBindings.put(ShortcutAction.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS, List.of(KeyStroke.of(SWT.DEL)));

        // Main menu - GridFS
        defaultBindings.put(ShortcutAction.MAIN_MENU_GRIDFS_VIEW_FILE, List.of(KeyStroke.of(SWT.F3)));
        defaultBindings.put(ShortcutAction.MAIN_MENU_GRIDFS_RENAME_FILE, List.of(KeyStroke.of(SWT.F2)));
        defaultBindings.put(ShortcutAction.MAIN_MENU_GRIDFS_EDIT_META_DATA, List.of(KeyStroke.of(SWT.MOD1, 'E')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_GRIDFS_SAVE_FILE, List.of(KeyStroke.of(SWT.MOD1, 'S')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_GRIDFS_REMOVE_FILE, List.of(KeyStroke.of(SWT.DEL)));
        defaultBindings.put(ShortcutAction.MAIN_MENU_GRIDFS_ADD_FILE, List.of(KeyStroke.of(SWT.MOD1, 'O')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_GRIDFS_COPY, List.of(KeyStroke.of(SWT.MOD1, 'C')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_GRIDFS_DROP, List.of(KeyStroke.of(SWT.DEL)));

        // Main menu - View
        defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_REFRESH_VIEW, List.of(KeyStroke.of(SWT.MOD1, 'R')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_REFRESH_DOCUMENT, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'R')));

        // An action can have several strokes, stored in order. The first one is the primary
        // stroke, which primaryCode turns into its serialized integer.
        defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_STEP_INTO_COLUMN, List.of(KeyStroke.of(13), KeyStroke.of(16777296)));
        defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_STEP_INTO_CELL, List.of(KeyStroke.of(131072, 13), KeyStroke.of(131072, 16777296)));
        defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_STEP_OUT, List.of(KeyStroke.of(8)));

        defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_ENABLE_TREE_VIEW, List.of(KeyStroke.of(SWT.MOD1 | SWT.ALT, '1')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_ENABLE_TABLE_VIEW, List.of(KeyStroke.of(SWT.MOD1 | SWT.ALT, '2')));
        defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_ENABLE_JSON_VIEW, List.of(KeyStroke.of(SWT.MOD1 | SWT.ALT, '3')));

        // Tab navigation has three variants: Windows uses Tab and F4 with MOD1, Linux uses
        // brackets and W, and any other platform uses MOD1+ALT arrows with W. Every branch assigns
        // all four tab actions, so none of them falls back to an empty list on any platform.
        if (Platform.isWindows()) {
            defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_NEXT_TAB, List.of(KeyStroke.of(SWT.MOD1, SWT.TAB)));
            defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_PREVIOUS_TAB, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, SWT.TAB)));

            defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_CLOSE_TAB, List.of(KeyStroke.of(SWT.MOD1, SWT.F4)));
            defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, SWT.F4)));
        } else if (Platform.isLinux()) {
            defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_NEXT_TAB, List.of(KeyStroke.of(SWT.MOD1, ']')));
            defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_PREVIOUS_TAB, List.of(KeyStroke.of(SWT.MOD1, '[')));

            defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_CLOSE_TAB, List.of(KeyStroke.of(SWT.MOD1, 'W')));
            defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'W')));
        } else {
            defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_NEXT_TAB, List.of(KeyStroke.of(SWT.MOD1 | SWT.ALT, SWT.ARROW_RIGHT)));
            defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_PREVIOUS_TAB, List.of(KeyStroke.of(SWT.MOD1 | SWT.ALT, SWT.ARROW_LEFT)));

            defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_CLOSE_TAB, List.of(KeyStroke.of(SWT.MOD1, 'W')));
            defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'W')));
        }

        defaultBindings.put(ShortcutAction.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR, List.of(KeyStroke.of(SWT.MOD1 | SWT.ALT, 'B')));

        // General
        defaultBindings.put(ShortcutAction.GENERAL_SELECT_ALL, List.of(KeyStroke.of(SWT.MOD1, 'A')));
        defaultBindings.put(ShortcutAction.GENERAL_REMOVE_ITEM, List.of(KeyStroke.of(SWT.DEL)));
        defaultBindings.put(ShortcutAction.GENERAL_EDIT_ITEM, List.of(KeyStroke.of(SWT.CR)));
        defaultBindings.put(ShortcutAction.GENERAL_UNDO, List.of(KeyStroke.of(SWT.MOD1, 'Z')));
        // Redo has two strokes. MOD1+SHIFT+Z comes first, so primary(GENERAL_REDO) returns that
        // stroke and not MOD1+Y.
        defaultBindings.put(ShortcutAction.GENERAL_REDO, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'Z'), KeyStroke.of(SWT.MOD1, 'Y')));

        defaultBindings.put(ShortcutAction.GENERAL_EXPAND, List.of(KeyStroke.of(SWT.ARROW_RIGHT)));
        defaultBindings.put(ShortcutAction.GENERAL_EXPAND_RECURSIVELY, List.of(KeyStroke.of(SWT.ALT, SWT.ARROW_RIGHT)));
        defaultBindings.put(ShortcutAction.GENERAL_EXPAND_ALL, List.of(KeyStroke.of(SWT.ALT | SWT.SHIFT, SWT.ARROW_RIGHT)));
        defaultBindings.put(ShortcutAction.GENERAL_COLLAPSE, List.of(KeyStroke.of(SWT.ARROW_LEFT)));
        defaultBindings.put(ShortcutAction.GENERAL_COLLAPSE_RECURSIVELY, List.of(KeyStroke.of(SWT.ALT, SWT.ARROW_LEFT)));
        defaultBindings.put(ShortcutAction.GENERAL_COLLAPSE_ALL, List.of(KeyStroke.of(SWT.ALT | SWT.SHIFT, SWT.ARROW_LEFT)));

        // Quick connect slots 1 to 9 map to MOD3 plus the matching digit character, one action per
        // slot.
        defaultBindings.put(ShortcutAction.QUICK_CONNECT_1, List.of(KeyStroke.of(SWT.MOD3, '1')));
        defaultBindings.put(ShortcutAction.QUICK_CONNECT_2, List.of(KeyStroke.of(SWT.MOD3, '2')));
        defaultBindings.put(ShortcutAction.QUICK_CONNECT_3, List.of(KeyStroke.of(SWT.MOD3, '3')));
        defaultBindings.put(ShortcutAction.QUICK_CONNECT_4, List.of(KeyStroke.of(SWT.MOD3, '4')));
        defaultBindings.put(ShortcutAction.QUICK_CONNECT_5, List.of(KeyStroke.of(SWT.MOD3, '5')));
        defaultBindings.put(ShortcutAction.QUICK_CONNECT_6, List.of(KeyStroke.of(SWT.MOD3, '6')));
        defaultBindings.put(ShortcutAction.QUICK_CONNECT_7, List.of(KeyStroke.of(SWT.MOD3, '7')));
        defaultBindings.put(ShortcutAction.QUICK_CONNECT_8, List.of(KeyStroke.of(SWT.MOD3, '8')));
        defaultBindings.put(ShortcutAction.QUICK_CONNECT_9, List.of(KeyStroke.of(SWT.MOD3, '9')));

        // Connection Tree
        defaultBindings.put(ShortcutAction.CONNECTION_TREE_REFRESH_ALL, List.of(KeyStroke.of(SWT.MOD1, 'R')));
        defaultBindings.put(ShortcutAction.CONNECTION_TREE_REFRESH_SELECTED_ITEM, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'R')));
        defaultBindings.put(ShortcutAction.CONNECTION_TREE_COPY_NAME, List.of(KeyStroke.of(SWT.MOD1 | SWT.ALT, 'C')));
        defaultBindings.put(ShortcutAction.CONNECTION_TREE_DISCONNECT, List.of(KeyStroke.of(SWT.CONTROL | SWT.ALT, 'D')));

        // Code editors
        defaultBindings.put(ShortcutAction.CODE_EDITORS_OPEN_AUTO_COMPLETION, List.of(KeyStroke.of(SWT.CONTROL, SWT.SPACE)));
        defaultBindings.put(ShortcutAction.CODE_EDITORS_SHOW_HELP, List.of(KeyStroke.of(SWT.F1)));

        defaultBindings.put(ShortcutAction.CODE_EDITORS_CUT, List.of(KeyStroke.of(SWT.MOD1, 'X')));
        defaultBindings.put(ShortcutAction.CODE_EDITORS_COPY, List.of(KeyStroke.of(SWT.MOD1, 'C')));
        defaultBindings.put(ShortcutAction.CODE_EDITORS_PASTE, List.of(KeyStroke.of(SWT.MOD1, 'V')));
        defaultBindings.put(ShortcutAction.CODE_EDITORS_DUPLICATE_LINE, List.of(KeyStroke.of(SWT.MOD1, 'D')));
        defaultBindings.put(ShortcutAction.CODE_EDITORS_DELETE_LINE, List.of(KeyStroke.of(SWT.MOD3, SWT.BS)));
        defaultBindings.put(ShortcutAction.CODE_EDITORS_FORMAT_SCRIPT, List.of(KeyStroke.of(SWT.MOD1 | SWT.MOD3, 'L')));

        defaultBindings.put(ShortcutAction.CODE_EDITORS_INDENT_CODE, List.of(KeyStroke.of(SWT.TAB)));
        defaultBindings.put(ShortcutAction.CODE_EDITORS_DEDENT_CODE, List.of(KeyStroke.of(131072, SWT.TAB)));
        // Comment code has a second stroke, MOD1+SHIFT+'7', alongside MOD1+'/'. Expand all
        // likewise accepts both '+' and '='.
        defaultBindings.put(ShortcutAction.CODE_EDITORS_COMMENT_CODE, List.of(KeyStroke.of(SWT.MOD1, '/'), KeyStroke.of(SWT.MOD1 | SWT.SHIFT, '7')));
        defaultBindings.put(ShortcutAction.CODE_EDITORS_COLLAPSE_ALL, List.of(KeyStroke.of(SWT.MOD1, '-')));
        defaultBindings.put(ShortcutAction.CODE_EDITORS_EXPAND_ALL, List.of(KeyStroke.of(SWT.MOD1, '+'), KeyStroke.of(SWT.MOD1, '=')));

        // Result views
        defaultBindings.put(ShortcutAction.RESULT_VIEWS_FOLLOW_REFERENCE, List.of(KeyStroke.of(SWT.SHIFT, SWT.F7)));
        defaultBindings.put(ShortcutAction.RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS, List.of(KeyStroke.of(SWT.CONTROL, SWT.CR), KeyStroke.of(SWT.CONTROL, SWT.KEYPAD_CR)));
        defaultBindings.put(ShortcutAction.RESULT_VIEWS_TOGGLE_COLUMN, List.of(KeyStroke.of(SWT.MOD1, 'T')));
        defaultBindings.put(ShortcutAction.RESULT_VIEWS_NAVIGATE_TO_FIRST_ROW, List.of(KeyStroke.of(SWT.HOME)));
        defaultBindings.put(ShortcutAction.RESULT_VIEWS_NAVIGATE_TO_LAST_ROW, List.of(KeyStroke.of(SWT.END)));
        defaultBindings.put(ShortcutAction.RESULT_VIEWS_NAVIGATE_TO_FIRST_COLUMN, List.of(KeyStroke.of(SWT.MOD1, SWT.HOME)));
        defaultBindings.put(ShortcutAction.RESULT_VIEWS_NAVIGATE_TO_LAST_COLUMN, List.of(KeyStroke.of(SWT.MOD1, SWT.END)));

        // Find and replace
        defaultBindings.put(ShortcutAction.FIND_REPLACE_OPEN_FIND, List.of(KeyStroke.of(SWT.MOD1, 'F')));
        defaultBindings.put(ShortcutAction.FIND_REPLACE_OPEN_REPLACE, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'F')));

        // Only Mac gets MOD1+G for find next and previous. Every other platform, Linux included,
        // gets F3 and SHIFT+F3.
        if (Platform.isMac()) {
            defaultBindings.put(ShortcutAction.FIND_REPLACE_FIND_NEXT, List.of(KeyStroke.of(SWT.MOD1, 'G')));
            defaultBindings.put(ShortcutAction.FIND_REPLACE_FIND_PREVIOUS, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'G')));
        } else {
            defaultBindings.put(ShortcutAction.FIND_REPLACE_FIND_NEXT, List.of(KeyStroke.of(SWT.F3)));
            defaultBindings.put(ShortcutAction.FIND_REPLACE_FIND_PREVIOUS, List.of(KeyStroke.of(SWT.SHIFT, SWT.F3)));
        }

        // History and bookmark manager
        defaultBindings.put(ShortcutAction.HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK, List.of(KeyStroke.of(SWT.MOD1, 'E')));
        defaultBindings.put(ShortcutAction.HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES, List.of(KeyStroke.of(SWT.SHIFT, SWT.DEL)));

        // IntelliShell
        defaultBindings.put(ShortcutAction.INTELLISHELL_TOGGLE_QUERY_ASSIST, List.of(KeyStroke.of(SWT.MOD3, 'Q')));
        defaultBindings.put(ShortcutAction.INTELLISHELL_NEW_SCRIPT, List.of(KeyStroke.of(SWT.MOD1, 'T')));
        defaultBindings.put(ShortcutAction.INTELLISHELL_CLOSE_SCRIPT, List.of(KeyStroke.of(SWT.MOD1, 'W')));
        defaultBindings.put(ShortcutAction.INTELLISHELL_SWITCH_TERMINAL_SCRIPT, List.of(KeyStroke.of(SWT.MOD1, 'E')));
        defaultBindings.put(ShortcutAction.INTELLISHELL_SHOW_SHELL_OUTPUT_TAB, List.of(KeyStroke.of(SWT.MOD1, 'E')));

        defaultBindings.put(ShortcutAction.INTELLISHELL_RUN_SCRIPT, List.of(KeyStroke.of(SWT.F5)));
        defaultBindings.put(ShortcutAction.INTELLISHELL_RUN_STATEMENT_AT_CURSOR, List.of(KeyStroke.of(SWT.F6)));
        defaultBindings.put(ShortcutAction.INTELLISHELL_RUN_SELECTION, List.of(KeyStroke.of(SWT.F9)));
        defaultBindings.put(ShortcutAction.INTELLISHELL_RUN_SELECTION_OR_STATEMENT_AT_CURSOR, List.of(KeyStroke.of(SWT.MOD1, 13), KeyStroke.of(SWT.MOD1, 16777296)));
        defaultBindings.put(ShortcutAction.INTELLISHELL_RUN_SELECTION_OR_SCRIPT, List.of(KeyStroke.of(131072, 13), KeyStroke.of(131072, 16777296)));

        defaultBindings.put(ShortcutAction.INTELLISHELL_CLEAR_RESULT_VIEW, List.of(KeyStroke.of(SWT.MOD1, 'K')));

        // SQL
        defaultBindings.put(ShortcutAction.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR, List.of(KeyStroke.of(SWT.F5), KeyStroke.of(SWT.MOD1, 13), KeyStroke.of(SWT.MOD1, 16777296)));
        defaultBindings.put(ShortcutAction.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR, List.of(KeyStroke.of(SWT.F8)));
        defaultBindings.put(ShortcutAction.SQL_NEW_SCRIPT, List.of(KeyStroke.of(SWT.MOD1, 'T')));

        // Collection
        defaultBindings.put(ShortcutAction.COLLECTION_RUN_QUERY, List.of(KeyStroke.of(SWT.F5)));
        defaultBindings.put(ShortcutAction.COLLECTION_COPY_WHOLE_QUERY, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'C')));
        defaultBindings.put(ShortcutAction.COLLECTION_PASTE_WHOLE_QUERY, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'V')));

        // Aggregation
        defaultBindings.put(ShortcutAction.AGGREGATION_RUN_PIPELINE, List.of(KeyStroke.of(SWT.F5)));

        defaultBindings.put(ShortcutAction.AGGREGATION_SHOW_INPUT_TO_STAGE, List.of(KeyStroke.of(SWT.F6)));
        // The Input to stage editor action uses MOD1|SHIFT with the same key codes as the output
        // editor action below, which uses MOD1 alone. The two are told apart by the modifier bits
        // only.
        defaultBindings.put(ShortcutAction.AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 13), KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 16777296)));
        defaultBindings.put(ShortcutAction.AGGREGATION_SHOW_OUTPUT_FROM_STAGE, List.of(KeyStroke.of(SWT.F7)));
        defaultBindings.put(ShortcutAction.AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR, List.of(KeyStroke.of(SWT.MOD1, 13), KeyStroke.of(SWT.MOD1, 16777296)));

        defaultBindings.put(ShortcutAction.AGGREGATION_ADD_NEW_STAGE, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'N')));
        defaultBindings.put(ShortcutAction.AGGREGATION_MOVE_STAGE_UP, List.of(KeyStroke.of(131072, SWT.F8)));
        defaultBindings.put(ShortcutAction.AGGREGATION_MOVE_STAGE_DOWN, List.of(KeyStroke.of(SWT.F8)));

        // Compare and sync
        defaultBindings.put(ShortcutAction.COMPARE_AND_SYNC_COPY_TO_SOURCE, List.of(KeyStroke.of(SWT.MOD1, 'U')));
        defaultBindings.put(ShortcutAction.COMPARE_AND_SYNC_COPY_TO_TARGET, List.of(KeyStroke.of(SWT.MOD1, 'I')));

        // Tasks
        defaultBindings.put(ShortcutAction.TASKS_RUN_TASK, List.of(KeyStroke.of(SWT.F5)));
        defaultBindings.put(ShortcutAction.TASKS_CREATE_TASK, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'N')));
        defaultBindings.put(ShortcutAction.TASKS_CREATE_FOLDER, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'F')));
        defaultBindings.put(ShortcutAction.TASKS_EDIT_TASK, List.of(KeyStroke.of(SWT.MOD1, 'E')));
        defaultBindings.put(ShortcutAction.TASKS_RENAME_TASK, List.of(KeyStroke.of(SWT.F2)));
        defaultBindings.put(ShortcutAction.TASKS_CLONE_TASK, List.of(KeyStroke.of(SWT.MOD1, 'C')));
        defaultBindings.put(ShortcutAction.TASKS_SCHEDULE_TASK, List.of(KeyStroke.of(SWT.MOD1, 'S')));
        defaultBindings.put(ShortcutAction.TASKS_UNSCHEDULE_TASK, List.of(KeyStroke.of(SWT.MOD1, 'U')));

        // Export
        defaultBindings.put(ShortcutAction.EXPORT_ADD_CUSTOM_FIELD, List.of(KeyStroke.of(SWT.MOD1 | SWT.MOD2, 'F')));
        defaultBindings.put(ShortcutAction.EXPORT_MOVE_UP, List.of(KeyStroke.of(SWT.MOD1, SWT.ARROW_UP)));
        defaultBindings.put(ShortcutAction.EXPORT_MOVE_DOWN, List.of(KeyStroke.of(SWT.MOD1, SWT.ARROW_DOWN)));
        defaultBindings.put(ShortcutAction.EXPORT_TICK_FIELDS, List.of(KeyStroke.of(SWT.MOD1, 'T')));
        defaultBindings.put(ShortcutAction.EXPORT_UNTICK_FIELDS, List.of(KeyStroke.of(SWT.MOD1, 'U')));
        defaultBindings.put(ShortcutAction.EXPORT_CLONE_UNIT, List.of(KeyStroke.of(SWT.MOD1, 'C')));

        // Data masking
        defaultBindings.put(ShortcutAction.DATA_MASKING_EDIT_MASK, List.of(KeyStroke.of(SWT.CR), KeyStroke.of(SWT.KEYPAD_CR)));
        defaultBindings.put(ShortcutAction.DATA_MASKING_ADD_CHILD, List.of(KeyStroke.of(SWT.ALT, 'K')));
        defaultBindings.put(ShortcutAction.DATA_MASKING_ADD_SIBLING, List.of(KeyStroke.of(SWT.ALT, 'J')));
        defaultBindings.put(ShortcutAction.DATA_MASKING_MOVE_UP, List.of(KeyStroke.of(SWT.MOD1, SWT.ARROW_UP)));
        defaultBindings.put(ShortcutAction.DATA_MASKING_MOVE_DOWN, List.of(KeyStroke.of(SWT.MOD1, SWT.ARROW_DOWN)));

        // Migration to SQL
        defaultBindings.put(ShortcutAction.MIGRATION_TO_SQL_NEW_MAPPING, List.of(KeyStroke.of(SWT.MOD1, 'T')));
        defaultBindings.put(ShortcutAction.MIGRATION_TO_SQL_ADD_CHILD, List.of(KeyStroke.of(SWT.ALT, 'K')));
        defaultBindings.put(ShortcutAction.MIGRATION_TO_SQL_ADD_SIBLING, List.of(KeyStroke.of(SWT.ALT, 'J')));
        defaultBindings.put(ShortcutAction.MIGRATION_TO_SQL_EDIT_MAPPING, List.of(KeyStroke.of(SWT.CR), KeyStroke.of(SWT.KEYPAD_CR)));
        defaultBindings.put(ShortcutAction.MIGRATION_TO_SQL_TOGGLE_MAPPING, List.of(KeyStroke.of(SWT.MOD1, 'I')));
        defaultBindings.put(ShortcutAction.MIGRATION_TO_SQL_MOVE_UP, List.of(KeyStroke.of(SWT.MOD1, SWT.ARROW_UP)));
        defaultBindings.put(ShortcutAction.MIGRATION_TO_SQL_MOVE_DOWN, List.of(KeyStroke.of(SWT.MOD1, SWT.ARROW_DOWN)));

        // Stored functions
        defaultBindings.put(ShortcutAction.STORED_FUNCTIONS_SAVE, List.of(KeyStroke.of(SWT.MOD1, 'S')));
        defaultBindings.put(ShortcutAction.STORED_FUNCTIONS_RELOAD, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'R')));

        // Session restore
        defaultBindings.put(ShortcutAction.SESSION_RESTORE_CANCEL, List.of(KeyStroke.of(SWT.ESC)));

        // Bookmarks
        defaultBindings.put(ShortcutAction.BOOKMARK_NEW_QUERY, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'N')));
        defaultBindings.put(ShortcutAction.BOOKMARK_DELETE, List.of(KeyStroke.of(SWT.DEL)));
        defaultBindings.put(ShortcutAction.BOOKMARK_EDIT_QUERY, List.of(KeyStroke.of(SWT.MOD1, 'E')));
        defaultBindings.put(ShortcutAction.BOOKMARK_RENAME, List.of(KeyStroke.of(SWT.F2)));
        defaultBindings.put(ShortcutAction.BOOKMARK_DUPLICATE, List.of(KeyStroke.of(SWT.MOD1, 'C')));
        defaultBindings.put(ShortcutAction.BOOKMARK_NEW_FOLDER, List.of(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'F')));
        defaultBindings.put(ShortcutAction.BOOKMARK_OPEN_QUERY, List.of(KeyStroke.of(SWT.CR)));

        // Indexes
        defaultBindings.put(ShortcutAction.INDEX_EDIT, List.of(KeyStroke.of(SWT.CR)));
        defaultBindings.put(ShortcutAction.INDEX_DROP, List.of(KeyStroke.of(SWT.DEL)));
        defaultBindings.put(ShortcutAction.INDEX_VIEW_DETAILS, List.of(KeyStroke.of(SWT.F3)));
        defaultBindings.put(ShortcutAction.INDEX_COPY, List.of(KeyStroke.of(SWT.MOD1, 'C')));
        defaultBindings.put(ShortcutAction.INDEX_PASTE, List.of(KeyStroke.of(SWT.MOD1, 'V')));
        defaultBindings.put(ShortcutAction.INDEX_REFRESH, List.of(KeyStroke.of(SWT.MOD1, 'R')));
    }

    /**
     * A new instance starts with no overrides, so every lookup returns the platform defaults until
     * load, add, remove or reset stores something.
     */
    public KeyBindings() {
        customBindings = new HashMap<>();
    }

    /**
     * Replaces all overrides with the contents of the map. Defaults are untouched. The map's keys
     * must be ShortcutAction constant names, and its values are serialized strokes in order. A
     * null map, or a null value list, throws NullPointerException, because only
     * IllegalArgumentException is caught.
     */
    public void load(Map<String, List<Integer>> map) {
        // Clearing first makes load a full replacement rather than a merge. An override left over
        // from an earlier load or edit disappears unless the new map lists it again.
        clear();

        // Entries are handled independently, so one bad entry is logged and skipped and does not
        // abort the rest of the load.
        map.forEach((key, value) -> {
            try {
                // valueOf throws IllegalArgumentException for a name with no matching constant.
                // The same catch also takes any IllegalArgumentException from converting the
                // value, and in either case nothing is stored for that key.
                this.customBindings.put(ShortcutAction.valueOf(key), toKeyStrokes(value));
            } catch (IllegalArgumentException e) {
                Logger.warn(e, "Could not parse map key: " + key);
            }
        });

        // Older maps store the refresh-all action under its former name
        List<Integer> refreshConnections = map.get("CONNECTION_TREE_REFRESH_CONNECTION");
        // This runs after the loop, so a list stored under this older key overwrites any
        // CONNECTION_TREE_REFRESH_ALL entry read from the same map.
        if (refreshConnections != null) {
            this.customBindings.put(ShortcutAction.CONNECTION_TREE_REFRESH_ALL, toKeyStrokes(refreshConnections));
        }
    }

    /**
     * Converts each integer with KeyStroke.fromSerialized, keeping the order, so the first integer
     * becomes the primary stroke. Stream.toList returns an unmodifiable list, which is why add and
     * remove copy before editing. An empty input gives an empty list, which still counts as an
     * override.
     */
    private List<KeyStroke> toKeyStrokes(List<Integer> serialized) {
        return serialized.stream()
                .map(KeyStroke::fromSerialized)
                .toList();
    }

    /**
     * Writes only the overrides, never the defaults, keyed by enum name, in the shape that load
     * reads. Actions that are still on their defaults are therefore absent from the result. An
     * action explicitly cleared to an empty list is written as an empty list, so load restores it
     * as unbound. Enum keys are unique, so Collectors.toMap never meets a duplicate key here.
     */
    public Map<String, List<Integer>> exportMap() {
        return customBindings.entrySet()
                .stream()
                .collect(Collectors.toMap(e -> e.getKey().name(), e -> e.getValue().stream().map(KeyStroke::toSerialized).collect(Collectors.toList())));
    }

    /**
     * Builds an independent instance by serializing the overrides and loading them back. The copy
     * shares no maps with this instance, and it compares equal to this one only if fromSerialized
     * and toSerialized round-trip each stroke exactly.
     */
    public KeyBindings copy() {
        var result = new KeyBindings();
        result.load(exportMap());
        return result;
    }

    /**
     * Falls back to an empty list for an action that has no entry in the defaults table.
     */
    private List<KeyStroke> defaultsFor(ShortcutAction action) {
        return defaultBindings.getOrDefault(action, Collections.emptyList());
    }

    /**
     * Resolution order is override, then default, then empty list. An empty override list is
     * returned as is and does not fall back, which is how an action is kept unbound even when it
     * has a default. The list may be one of the unmodifiable default or loaded lists, so callers
     * should not modify it.
     */
    public List<KeyStroke> bindings(ShortcutAction action) {
        return customBindings.getOrDefault(action, defaultsFor(action));
    }

    /**
     * Same result as bindings(action). Both names resolve through identical logic, overrides
     * first.
     */
    public List<KeyStroke> getKeyStrokes(ShortcutAction action) {
        return bindings(action);
    }

    /**
     * Goes through the serialized form: takes the first stroke's integer and rebuilds a KeyStroke
     * from it. When the action has no strokes, primaryCode yields 0, and that 0 is passed to
     * fromSerialized unchanged.
     */
    public KeyStroke primary(ShortcutAction action) {
        return KeyStroke.fromSerialized(primaryCode(action));
    }

    /**
     * Serializes the effective strokes in order. For GENERAL_REDO with no override, the result has
     * two integers, the serialized forms of MOD1+SHIFT+Z and MOD1+Y, in that order.
     */
    public List<Integer> serialized(ShortcutAction action) {
        return bindings(action).stream().map(KeyStroke::toSerialized).collect(Collectors.toList());
    }

    /**
     * Returns the first serialized stroke, or 0 when the action resolves to an empty list, whether
     * through an empty override, an empty default or no default at all.
     */
    public int primaryCode(ShortcutAction action) {
        return serialized(action).stream().findFirst().orElse(0);
    }

    /**
     * Stores the list as given, with no copy, so add and remove pass in their own freshly built
     * ArrayList.
     */
    private void put(ShortcutAction action, List<KeyStroke> keyStroke) {
        customBindings.put(action, keyStroke);
    }

    /**
     * Appends a stroke to the effective list and saves the result as an override. For an action
     * still on its defaults, this copies the defaults into the override. Example: GENERAL_UNDO on
     * defaults is [MOD1+Z], and adding X stores [MOD1+Z, X]. Later changes to the defaults table
     * no longer reach this action until unset or clear.
     */
    public void add(ShortcutAction action, KeyStroke keyStroke) {
        // The copy is required because the effective list may be one of the unmodifiable default
        // or loaded lists.
        List<KeyStroke> current = new ArrayList<>(bindings(action));
        // A stroke that List.contains already finds in the list adds nothing, and no override is
        // written. An action on its defaults therefore stays on its defaults.
        if (!current.contains(keyStroke)) {
            current.add(keyStroke);
            put(action, current);
        }
    }

    /**
     * Drops one stroke from the effective list and stores what remains as an override. Example:
     * removing MOD1+Y from GENERAL_REDO on defaults stores [MOD1+SHIFT+Z]. Removing the only
     * stroke stores an empty list, so the action then has no keys and does not revert to its
     * default.
     */
    public void remove(ShortcutAction action, KeyStroke keyStroke) {
        List<KeyStroke> current = new ArrayList<>(bindings(action));
        // When the stroke is not in the list, nothing is stored, so an action that was on defaults
        // keeps following them. List.remove with an object argument removes only the first equal
        // element.
        if (current.contains(keyStroke)) {
            current.remove(keyStroke);
            put(action, current);
        }
    }

    /**
     * Stores an empty override, so afterwards the action has no strokes at all, bindings returns
     * an empty list and primaryCode returns 0. Use unset to return the action to its default
     * strokes.
     */
    public void reset(ShortcutAction action) {
        put(action, Collections.emptyList());
    }

    /**
     * Deletes the override, so bindings falls back to the default list for this action again.
     * Calling it for an action with no override has no effect.
     */
    public void unset(ShortcutAction action) {
        customBindings.remove(action);
    }

    /**
     * Removes every override, returning all actions to their defaults. load calls this before
     * reading its map.
     */
    public void clear() {
        customBindings.clear();
    }

    /**
     * Equality compares only the overrides. An instance that explicitly overrides an action with
     * exactly its default strokes is not equal to one that has no override for it, even though
     * bindings returns the same list for both.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison, rather than instanceof, means a subclass instance never equals
        // a plain KeyBindings.
        if (o == null || getClass() != o.getClass()) return false;
        KeyBindings that = (KeyBindings) o;
        return customBindings.equals(that.customBindings);
    }

    /**
     * Hashes only the override map, matching equals, so instances with equal overrides always
     * produce the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(customBindings);
    }

}
