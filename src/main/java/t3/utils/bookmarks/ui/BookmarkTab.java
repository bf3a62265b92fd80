/*
 * Enumerates the bookmark manager tabs. Each tab pairs a manager tab title with a shorter tab
 * name, and each maps to the noun used in its messages.
 */
package t3.utils.bookmarks.ui;

import app.utils.ItemNoun;

public enum BookmarkTab {
    COLLECTION_TAB("Query history and query browser", "Collection"), INTELLI_SHELL(
            "Script history and script browser",
            "IntelliShell"), SQL_TAB("Query history and query browser", "SQL"), AGGREGATION_EDITOR(
                    "Query history and query browser",
                    "Aggregate"), BOOKMARK_MANAGER("Bookmark Manager",
                            "Query Manager"), EXPORT_QUERY_TAB(
                                    "Export query",
                                    "Export query"), EXPORT_AGGREGATION_TAB(
                                            "Export aggregation",
                                            "Export aggregation"), MY_RESOURCES(
                                                    "My resources",
                                                    "My queries"), SAVE_QUERY(
                                                            "Save Query",
                                                            "Save Query");

    /**
     * Title shown on the manager window for this tab. COLLECTION_TAB, SQL_TAB and
     * AGGREGATION_EDITOR share the same title.
     */
    private final String managerTabTitle;
    private final String tabName;

    BookmarkTab(String managerTabTitle, String tabName) {
        this.managerTabTitle = managerTabTitle;
        this.tabName = tabName;
    }

    public String getManagerTabTitle() {
        return managerTabTitle;
    }

    public String getTabName() {
        return tabName;
    }

    public static BookmarkTab fromOrdinal(int index) {
        BookmarkTab[] values = values();
        // Ordinal lookup with a bounds check: with nine constants, indexes 0 to 8 return a
        // constant, while -1 or 9 return null instead of throwing.
        return index >= 0 && index < values.length ? values[index] : null;
    }

    public static ItemNoun getQueryType(Object tabName) {
        // Matches only the INTELLI_SHELL constant itself. A String such as "IntelliShell", null,
        // or any other tab falls through to query/queries.
        return INTELLI_SHELL.equals(tabName)
                ? new ItemNoun("script", "scripts")
                : new ItemNoun("query", "queries");

    }

}
