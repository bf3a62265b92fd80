package t3.utils.bookmarks.ui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.ItemNoun;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.TextFactory;

/**
 * Model a toolbar containing selection-sensitive buttons.
 */
public class BookmarkToolBar {

    /**
     * Either BOOKMARK or HISTORY.
     */
    private final ManagerMode mode;

    /**
     * The kind of query managed.
     */
    private final BookmarkTab query;

    /**
     * Query type shown in the button labels.
     */
    private final ItemNoun queryType;

    /**
     * "Save as" button (history) or "Edit" button (bookmarks).
     */
    private final ToolItem saveItem;

    /**
     * "Set default" button (bookmarks) or "Remove selected" button (history).
     */
    private final ToolItem defaultItem;

    /**
     * "Clear history" button (history) or "Remove selected" button (bookmarks).
     */
    private final ToolItem clearItem;

    /**
     * Open Query Manager button, only present for bookmarks.
     */
    private ToolItem queryManagerItem;

    /**
     * Constructor.
     *
     * @param parent         the parent composite
     * @param mode           Bookmark or History
     * @param query          the kind of query managed
     * @param onSave         Callback for the first button
     * @param onDefault      Callback for the second button
     * @param onClear        Callback for the third button
     * @param onQueryManager Callback for Open Query Manager action
     */
    public BookmarkToolBar(final Composite parent,
                           final ManagerMode mode,
                           final BookmarkTab query,
                           final Consumer onSave,
                           final Consumer onDefault,
                           final Consumer onClear,
                           final Consumer onQueryManager) {
        this.mode = mode;
        this.query = query;
        // Computed once and used in the button labels, for example "Save as " followed by this
        // type.
        this.queryType = BookmarkTab.getQueryType(query);
        final ToolBar theBar = (ToolBar)
                TextFactory.toolBars.createToolBar(parent);
        theBar.setLayoutData(
                GridDataBuilder.gridData()
                        .align(SWT.FILL, SWT.CENTER)
                        .grab(true, false)
                        .build());
        // Creation order fixes the order on the bar: first, second and third button, then Open
        // Query Manager. queryManagerItem exists only in bookmark mode and is null in history
        // mode.
        this.saveItem = new ToolItem(theBar, SWT.PUSH);
        this.defaultItem = new ToolItem(theBar, SWT.PUSH);
        this.clearItem = new ToolItem(theBar, SWT.PUSH);
        if (mode.equals(ManagerMode.BOOKMARK)) {
            this.queryManagerItem = new ToolItem(theBar, SWT.PUSH);
        }
        // Runs only after every item exists, because it sets labels on all of them.
        wireListeners(onSave, onDefault, onClear, onQueryManager);
    }

    /**
     * Set labels and images and attach callbacks to the ToolItem widgets.
     *
     * @param onSave         Callback for the first button
     * @param onDefault      Callback for the second button
     * @param onClear        Callback for the third button
     * @param onQueryManager Callback for Open Query Manager action
     */
    private void wireListeners(final Consumer onSave,
                               final Consumer onDefault,
                               final Consumer onClear,
                               final Consumer onQueryManager) {
        // In history mode the first button saves as a bookmark and the third clears the history.
        // In bookmark mode they edit and remove the selection.
        if (ManagerMode.HISTORY.equals(mode)) {
            this.saveItem.setImage(ColorPalette.getImage(IconKey.Bookmark));
            this.saveItem.setText(String.format("Save as %s", queryType));
            this.clearItem.setText("Clear history");
        } else {
            this.saveItem.setImage(ColorPalette.getImage(IconKey.Edit));
            this.saveItem.setText(String.format("Edit %s", queryType));
            this.clearItem.setText("Remove selected");
        }
        this.saveItem.addSelectionListener(new SaveButtonListener(this, onSave));
        // queryManagerItem is used only inside this branch because only bookmark mode creates it.
        if (ManagerMode.BOOKMARK.equals(mode)) {
            this.defaultItem.setImage(ColorPalette.getImage(IconKey.SetDefault));
            this.defaultItem.setText(String.format("Set default %s", queryType));
            this.clearItem.setImage(ColorPalette.getImage(IconKey.Delete));
            this.queryManagerItem.setText("Open Query Manager");
            this.queryManagerItem.setImage(ColorPalette.getImage(IconKey.OpenQueryManager));
            this.queryManagerItem.addSelectionListener(new OpenQueryManagerListener(this, onQueryManager));
        } else {
            this.defaultItem.setImage(ColorPalette.getImage(IconKey.Delete));
            this.defaultItem.setText("Remove selected");
            this.clearItem.setImage(ColorPalette.getImage(IconKey.Broom));
        }
        // The listener is attached before the item may be disposed just below.
        this.defaultItem.addSelectionListener(new DefaultOrRemoveListener(this, onDefault));
        // "Set default" is only offered on the collection tab
        if (ManagerMode.BOOKMARK.equals(mode) &&
                !BookmarkTab.COLLECTION_TAB.equals(query)) {
            // On bookmark tabs other than COLLECTION_TAB the second button is removed entirely.
            // setDefaultEnabled then does nothing.
            this.defaultItem.dispose();
        }
        this.clearItem.addSelectionListener(new ToolbarSelectionListener(this, onClear));
    }

    /**
     * Enables or disables the first button unless it is disposed.
     *
     * @param enabled the new state
     */
    public void setSaveEnabled(final boolean enabled) {
        // The disposed check lets callers toggle buttons without knowing which ones were removed
        // or already torn down.
        if (DisplayDpi.isDisposed(this.saveItem)) return;
        this.saveItem.setEnabled(enabled);
    }

    /**
     * Enables or disables the second button unless it is disposed.
     *
     * @param enabled the new state
     */
    public void setDefaultEnabled(final boolean enabled) {
        if (DisplayDpi.isDisposed(this.defaultItem)) return;
        this.defaultItem.setEnabled(enabled);
    }

    /**
     * Enables or disables the third button unless it is disposed.
     *
     * @param enabled the new state
     */
    public void setClearEnabled(final boolean enabled) {
        if (DisplayDpi.isDisposed(this.clearItem)) return;
        this.clearItem.setEnabled(enabled);
    }
}
