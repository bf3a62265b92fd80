package t3.utils.bookmarks.ui;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.bookmarks.SaveCallback;
import t3.eldanex.gui.store.QueryStore;
import t3.eldanex.gui.store.BookmarkItem;
import app.utils.NumberFormatter;
import app.utils.ItemNoun;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Contract for a tab of the history and bookmark window. The window calls refresh and performLoad
 * on whichever tabs it holds.
 */
public interface ManagerTab {

    /**
     * Creates and returns the top-level container
     * for this tab.
     *
     * @param tabContainer the entire tab group
     * @return a composite containing this
     */
    Composite createTabContent(final Composite tabContainer);

    void layoutTab(final Composite tab);

    /**
     * Shows a status message; does nothing by default.
     *
     * @param text  the message to display
     * @param reset passed on by callers
     */
    default void showStatus(final String text, final boolean reset) {

    }

    /**
     * Return the tab's PageSource.
     *
     * @return null unless overridden
     */
    default QueryStore getPageSource() {
        return null;
    }

    /**
     * Set enabled all action capabilities in this tab.
     *
     * @param enable the new state
     */
    void setActionsEnabled(final boolean enable);

    /**
     * Does nothing by default. The window calls it once on opening and on every tab switch.
     */
    default void refresh() {
        
    }

    void reset();

    default void decorate(final Composite parent) {

    }

    /**
     * Load the selected item.
     */
    void performLoad();

    /**
     * "Save as ..." functionality.
     */
    void performSave();

    /**
     * Clear action.
     */
    void performClear();

    /**
     * Remove action.
     */
    void performRemove();

    /**
     * Returns the query type named in messages.
     *
     * @return the query type
     */
    ItemNoun getQueryType();

    /**
     * Warn the user of failed selection.
     *
     * @param parent the widget that will display the warning
     * @param length the number of Items selected
     */
    private void showSelectionError(final Composite parent,
                                    final int length) {
        final String pluralMsg = "Please make sure you have selected a valid %s to load.";
        final String singleMsg = "Please make sure you have selected only one %s.";
        // More than one selected item gets the "only one" message. Zero, or a null selection, gets
        // the "valid" message.
        final String msg = length > 1 ? singleMsg : pluralMsg;
        MessageDialogs.showError(
                parent.getShell(),
                "Failed Operation",
                String.format(msg, getQueryType()));
    }

    /**
     * Returns true if displays an error and vetoes the operation.
     *
     * @param parent the widget that will display the warning
     * @param items  the selection
     * @return true unless exactly one item is selected
     */
    default boolean validateSingleSelection(final Composite parent,
                                            final List items) {
        // A null selection is treated like an empty one and reported with count 0.
        if (items == null) {
            showSelectionError(parent, 0);
            return true;
        }
        // The return value is inverted: true means an error was shown and the caller must stop.
        if (items.size() != 1) {
            showSelectionError(parent, items.size());
            return true;
        }
        return false;
    }

    /**
     * Asks the user to confirm deleting the selected items.
     *
     * @param parent the widget that will display the question
     * @param count  the number of selected items
     * @return the user's answer
     */
    default boolean confirmDelete(final Composite parent,
                                  final int count) {
        // "the " appears only when count is 1. The noun form comes from NumberFormatter.pluralize.
        return MessageDialogs.confirm(
                parent.getShell(),
                "Confirmation",
                "Are you sure you would like to delete " +
                        (count == 1 ? "the " : "") +
                        "selected " +
                        NumberFormatter.pluralize("item", count) + "?");
    }

    /**
     * Asks the user to confirm clearing.
     *
     * @param parent    the widget that will display the question
     * @param clearWhat what would be cleared
     * @return the user's answer
     */
    default boolean confirmClear(final Composite parent,
                                 final String clearWhat) {
        return MessageDialogs.confirm(
                parent.getShell(),
                "Confirmation",
                "Are you sure you would like to clear " + clearWhat + "?");
    }

    /**
     * Hands the selected item, or none, to the callback.
     *
     * @param onSave the callback defining the action to take
     * @param list   the source of the selected item
     */
    default void handleSaveAction(final SaveCallback onSave,
                                  final SelectableList list) {
        // A null callback or null list does nothing at all.
        if (onSave == null || list == null) return;
        // An empty list has no selection
        if (list.isEmpty()) {
            onSave.onNone();
        } else {
            // With more than one item selected, neither onNone nor onSelected is called.
            final List selected = list.getSelectedItems();
            if (selected.isEmpty()) {
                // Nothing selected
                onSave.onNone();
            } else if (selected.size() == 1) {
                // A single selection
                onSave.onSelected((BookmarkItem) selected.get(0));
            }
        }
    }

    /**
     * Delegates to refreshData.
     */
    default void refreshAll() {
        // Tabs that need more than refreshData can override this.
        refreshData();
    }

    /**
     * Implemented by each tab; called by refreshAll.
     */
    void refreshData();
}
