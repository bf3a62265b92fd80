/*
 * Edits a saved query item in a dialog with a name field, a location combo, a target selector and
 * a content editor chosen by the item's class. Each change to the name or location re-runs
 * updateSaveEnabled, which enables Save only for a non-blank name and an allowed location. Items
 * not treated as private also need account access. Save builds a new item through the EditContent,
 * then confirms, resolves a name clash with another owner's item and stores the edit. Delete
 * removes the item instead, and result carries the outcome back through openAndGetResult.
 */
package t3.utils.query.edit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountManager;
import t3.eldanex.gui.bookmarks.NameTooLongException;
import t3.eldanex.gui.bookmarks.QueryTargetSelector;
import t3.eldanex.gui.fieldtree.ColumnConfig;
import t3.eldanex.gui.input.ScriptBookmark;
import t3.eldanex.gui.results.Bookmark;
import t3.eldanex.gui.sqltab.SavedQuery;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.resources.ids.IdConverters;
import t3.sharing.SharedResource;
import t3.sharing.cache.ResourceCache;
import t3.sharing.cache.SharedFolderManager;
import app.utils.FeatureFlags;
import app.utils.ItemsSource;
import app.utils.Platform;
import t3.utils.connman.LocationCombo;
import t3.utils.find.FindQuery;
import t3.utils.gui.NonThemedWidget;
import t3.utils.gui.SimpleGridLayouts;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.query.bookmark.dialog.BookmarkRules;
import t3.utils.query.bookmark.dialog.BookmarkSaveState;
import t3.utils.bookmarks.ui.SaveAction;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class EditQueryDialog extends BaseDialog implements ItemsSource {
    /**
     * Custom button id for Delete; buttonPressed routes it to deleteQuery, and any other id goes
     * to the superclass.
     */
    private static final int DELETE_ID = 102;

    // Original query value
    private final BookmarkItem bookmark;
    private NonThemedWidget nameField;
    private EditContent contentEditor;
    private Combo locationCombo;
    private QueryTargetSelector targetWidget;
    private boolean deleted = false;
    /**
     * The same instance is passed to the LocationCombo built in createLocationField.
     * updateSaveEnabled writes it, so the combo and the Save rule see one flag.
     */
    private final AtomicBoolean sharingDisabled = new AtomicBoolean(false);
    /**
     * Stays not-saved unless okPressed stores the state returned by the store's save, or
     * deleteQuery sets it to deleted; openAndGetResult returns it.
     */
    BookmarkSaveState result = BookmarkSaveState.BOOKMARK_NOT_SAVED;
    // required by ItemsSource
    private final List items = new ArrayList();

    public EditQueryDialog(Shell parentShell, BookmarkItem query) {
        super(parentShell, "EditQueryDialog_", true);
        bookmark = query;
        if (bookmark == null) {
            Logger.warn("Editing item is null, closing tab");
            close();
        }
        setSize(600, 516);
    }

    @Override
    public void create() {
        super.create();
        // Runs after super.create(), which builds the dialog area, so locationCombo and
        // targetWidget exist by now. They are then seeded from the item's parent id, type and
        // location.
        selectLocation(locationCombo, bookmark.getParentId());
        targetWidget.setType(bookmark.getType());
        targetWidget.setLocation(bookmark.getLocation());
    }

    /**
     * Creates query based on current form state.
     *
     * @return new query item
     * @throws Exception fail to create item
     */
    public BookmarkItem buildQuery() throws Exception {
        // resolveName falls back to the field's original text when the typed name is blank. The
        // 125 limit is checked before trimming: 124 letters plus two trailing spaces (126) is
        // rejected, although only 124 would be saved.
        var name = contentEditor.resolveName(nameField);
        if (name.length() > 125) {
            throw new NameTooLongException(BookmarkRules.lengthMessage("query"));
        }
        // May throw for invalid content, such as a failed aggregation validation or an unparsable
        // Find document; okPressed shows the error and keeps the dialog open.
        var edited = contentEditor.createBookmark();
        edited.setName(name.trim());
        var location = getSelectedLocation(locationCombo);
        // The selected location overrides the parent id the content editor copied from the
        // original item, and no selection clears it to null.
        edited.setParentId(location == null ? null : location.getId());

        ColumnConfig columns = targetWidget.getConfig();
        //If targetWidget doesn't have FTF config, keep the old FTF config in bookmark
        if (columns != null && columns.getSource() != null) {
            edited.setColumnConfig(columns);
        }
        return edited;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        var composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(GridLayoutBuilder.builder()
                .numColumns(2)
                .margins(10, 10)
                .spacing(10, 10)
                .build());
        composite.setLayoutData(GridDataBuilder.swtDefaults()
                .grab(true, true)
                .create());
        // Plain Return is allowed to traverse, which in SWT activates the default Save button.
        // With Ctrl held, doit is left unchanged.
        composite.addTraverseListener(event -> {
            if (SWT.TRAVERSE_RETURN == event.detail && (SWT.CTRL & event.stateMask) == 0) {
                event.doit = true;
            }
        });
        // Rows are added top to bottom in this order into the two-column grid. The content editor
        // must be created before buildQuery can use contentEditor.
        createNameField(composite, bookmark.getName());
        createLocationField(composite);
        createTargetField(composite);
        createContentEditor(composite);
        return composite;
    }

    private void createContentEditor(Composite parent) {
        // The first matching type wins. When none matches, only a warning is logged and
        // contentEditor stays null.
        if (bookmark instanceof FindQuery) {
            var query = (FindQuery) bookmark;
            contentEditor = new FindEditor(parent, query);
        } else if (bookmark instanceof SavedQuery) {
            var query = (SavedQuery) bookmark;
            contentEditor = new SqlQueryEditor(parent, query);
        } else if (bookmark instanceof ScriptBookmark) {
            var script = (ScriptBookmark) bookmark;
            contentEditor = new ShellScriptEditor(parent, script);
        } else if (bookmark instanceof Bookmark) {
            var aggregation = (Bookmark) bookmark;
            contentEditor = new AggregationEditor(parent, aggregation);
        } else {
            Logger.warn("Bookmark edit content is not defined for given parent tab");
        }
    }

    public void createNameField(Composite parent, String text) {
        var label = new Label(parent, SWT.NONE);
        label.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .span(2, 1)
                .create());
        // The label reads "<display name> name", using the item's descriptor.
        label.setText(String.format("%s name", bookmark.getDescriptor().getDisplayName()));
        nameField = new NonThemedWidget(parent, text);
        nameField.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .span(2, 1)
                .grab(true, false)
                .create());
        nameField.setText(text);
        // Every text change re-evaluates whether Save is enabled.
        nameField.addChangeListener(this::updateSaveEnabled);
    }

    /**
     * Recomputes the shared sharingDisabled flag, then the Save button state. The flag is written
     * before the button check, so the location combo sees the new value even when the button is
     * disposed.
     */
    private void updateSaveEnabled() {
        var resolved = getSelectedLocation(locationCombo);
        var canCreateShared = FeatureFlags.TEAM_SHARING.isEnabled();

        // With team sharing off the flag is always false. With it on, a missing selection or a
        // location that is not shared sets it.
        sharingDisabled.set(canCreateShared && (resolved == null || !resolved.isShared()));
        final var button = getButton(IDialogConstants.OK_ID);
        if (DisplayDpi.isDisposed(button)) {
            return;
        }
        // Save needs sharing not disabled, an enabled combo and a name that is non-empty after
        // trimming; a name of three spaces keeps Save disabled.
        var enabled = !sharingDisabled.get() && locationCombo.isEnabled()
                && !nameField.getOptionalText().orElse("").trim().isEmpty();
        // Looks the edited item up in ResourceCache by its id as an ObjectId hex string. current
        // ends up null when the item has no id, is not cached or is not a SharedResource.
        var id = Optional.ofNullable(bookmark.getId())
                .map(IdConverters::toObjectId)
                .map(ObjectId::toHexString);
        var current = id.map(ResourceCache.INSTANCE::getResource)
                .filter(SharedResource.class::isInstance)
                .map(SharedResource.class::cast)
                .orElse(null);
        // For an item BookmarkRules does not treat as private, Save also needs account details
        // from AccountManager and BookmarkRules access to the item's shared folder.
        if (!BookmarkRules.isPrivate(current)) {
            var details = AccountManager.INSTANCE.getAccountDetails();
            if (details == null) {
                enabled = false;
            } else {
                var sharedFolder = SharedFolderManager.INSTANCE.getSharedFolder(current.getSharedFolderId());
    
                if (!BookmarkRules.isAccessible(current, sharedFolder, details)) {
                    enabled = false;
                }
            }
        }
        button.setEnabled(enabled);
    }

    private void createLocationField(Composite parent) {
        var label = new Label(parent, SWT.NONE);
        label.setText("Location");
        label.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .span(2, 1)
                .create());
        locationCombo = new LocationCombo(parent, sharingDisabled)
                .build();
        // On Linux the layout data goes on the combo's parent composite, elsewhere on the combo
        // itself. Either way it fills one row across both columns.
        if (Platform.isLinux()) {
            locationCombo.getParent().setLayoutData(
                GridDataBuilder.fillDefaults()
                    .align(SWT.FILL, SWT.CENTER)
                    .grab(true, false)
                    .span(2, 1)
                    .create());
        } else {
            locationCombo.setLayoutData(
                GridDataBuilder.fillDefaults()
                    .align(SWT.FILL, SWT.CENTER)
                    .grab(true, false)
                    .span(2, 1)
                    .create());
        }
        // A new location can change the sharing rules, so the Save state is recomputed.
        locationCombo.addListener(SWT.Selection, event -> updateSaveEnabled());
    }

    private void createTargetField(Composite parent) {
        var label = new Label(parent, SWT.NONE);
        label.setText(String.format("%s target", bookmark.getDescriptor().getDisplayName()));
        label.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .span(2, 1)
                .create());
        var composite = new Composite(parent, SWT.NONE);
        composite.setLayout(SimpleGridLayouts.columns(1));
        composite.setLayoutData(GridDataBuilder.swtDefaults()
                .grab(true, false)
                .span(2, 1)
                .create());
        // The selector gets the original item; buildQuery later reads its column config back.
        targetWidget = new QueryTargetSelector(composite, bookmark);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Delete is created first, so it comes before Save and Cancel, and it is enabled only for
        // deletable items.
        createButton(parent, DELETE_ID, "Delete", false);
        getButton(DELETE_ID).setEnabled(bookmark.isDeletable());
        // On Windows Save precedes Cancel; on every platform Save is the default button.
        if (Platform.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
        } else {
            // Swap Cancel and Save buttons for Mac and Linux
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
            case DELETE_ID:
                deleteQuery();
                break;
            default:
                super.buttonPressed(buttonId);
                break;
        }
    }

    @Override
    protected void okPressed() {
        BookmarkItem edited;
        try {
            // Invalid input keeps the dialog open. An over-long name and any other build failure
            // each show their own error and return.
            edited = buildQuery();
        } catch (NameTooLongException ex) {
            Logger.error(ex.getMessage(), ex);
            MessageDialogs.showError(getShell(), "Query name is too long", ex.getMessage());
            return;
        } catch (Exception ex) {
            Logger.error(ex.getMessage(), ex);
            MessageDialogs.showError(
                    getShell(),
                    "Invalid Query Input",
                    "The query contains error(s). Please review the query content.\n\n" + ex.getMessage());
            return;
        }
        // No changes, nothing to save.
        if (edited.equals(bookmark)) {
            // Closing here leaves result as not-saved, so callers see that nothing was stored.
            close();
            return;
        }
        // Confirmation, clash handling and saving run in the task passed to DisplayDpi.asyncExec.
        // The dialog closes only when that task reaches super.okPressed after a successful save.
        DisplayDpi.asyncExec(DisplayDpi.getDisplay(), () -> {
            var confirmation = BookmarkRules.confirmEdit(getShell(), bookmark.getId(), bookmark.getDescriptor());
            // Cancelling the confirmation leaves the dialog open with nothing saved.
            if (confirmation == SaveAction.CANCEL) {
                return;
            }
            var store = bookmark.getStore();
            // Looks for another stored item with the new name under the new parent.
            var otherResource = store.findResource(edited.getName(), edited.getParentId());
            boolean safeToSave = true;
            // A clash counts only when owner ids differ. String.valueOf makes the check tolerate
            // nulls, so two null owner ids count as the same owner.
            if (otherResource != null && !String.valueOf(edited.getOwnerId()).equals(String.valueOf(otherResource.getOwnerId()))) {
                // A read-only item gets the "read-only" error, and any other item is offered for
                // overwrite.
                if (BookmarkRules.isReadOnly(otherResource)) {
                    MessageDialogs.showErrorDialog(
                        getShell(),
                        "Name already in use",
                        String.format(
                            "A %s of this type named \"%s\" already exists and is set to read-only," +
                            " so it can't be\noverwritten. Please choose a different name or folder.",
                                bookmark.getDescriptor(),
                                edited.getName()),
                        false);
                    safeToSave = false;
                } else {
                    safeToSave = MessageDialogs.confirm(
                        getShell(),
                        "Name already in use",
                        String.format("A %s of this type named \"%s\" already exists. Do you want to overwrite it?",
                            bookmark.getDescriptor(),
                            edited.getName()),
                        "Overwrite");
                    if (!safeToSave) {
                        return;
                    } else {
                        // After the user accepts, the clashing item is removed first. If that
                        // removal fails, safeToSave becomes false and the edit is not saved.
                        safeToSave = QueryStore.removeAll(List.of(otherResource));
                    }
                }
            }
            if (!safeToSave) {
                return;
            }
            // The store gets both the original and the edited item. result keeps the returned
            // state even when it is not saved, and the dialog then stays open.
            result = store.save(bookmark, edited);
            if (result.isSaved()) {
                super.okPressed();
            } else {
                Logger.warn("Failed to edit query " + bookmark.getName());
            }
        });
    }

    private void deleteQuery() {
        // An item without a store cannot be deleted here; the call returns with no message.
        if (bookmark.getStore() == null) {
            return;
        }
        if (!MessageDialogs.confirmWarning(
                getShell(),
                "Confirm",
                String.format("Are you sure you want to delete the %s?", bookmark.getDescriptor()),
                "Delete")) {
            return;
        }
        // Removal is by id. On failure only a warning is logged and the dialog stays open.
        var deleted = QueryStore.removeAll(Collections.singletonList(bookmark.getId()));
        if (deleted) {
            this.deleted = true;
            result = BookmarkSaveState.BOOKMARK_DELETED;
            close();
        } else {
            Logger.warn("Failed to remove query named " + bookmark.getName());
        }
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(String.format("Edit %s", bookmark.getDescriptor()));
    }

    public BookmarkSaveState openAndGetResult() {
        // Whatever result holds once open returns is handed back: not-saved, the store's save
        // state, or deleted.
        super.open();
        return result;
    }

    public BookmarkSaveState getResult() {
        return result;
    }

    @Override
    public List getItems() {
        return items;
    }
    
}
