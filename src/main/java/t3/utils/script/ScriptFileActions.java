/*
 * Saves, closes and opens the script editors shown in dock tabs. Saving goes through saveScript:
 * resolveScriptPath decides whether a PathSelectDialog is needed, the text is taken from the
 * editor, and a Callable writes it and marks the editor persisted, either on a named thread or
 * inline. closeTab asks the user through CloseChoiceDialog and records the answer in a PasteState
 * shared across a batch of closes, and then resolveUnsaved performs the chosen save. openPath and
 * openFromDialog run that close step first and stop if it was cancelled, before handing files to
 * MainWindow.
 */
package t3.utils.script;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.apache.tika.Tika;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import eldanex.gui.MainWindow;
import t3.eldanex.gui.bookmarks.BookmarkPanel;
import t3.eldanex.gui.bookmarks.BookmarkScriptControl;
import t3.eldanex.gui.editor.input.tabs.InputTabHolder;
import app.utils.AppEnvironment;
import app.utils.FileFilters;
import app.utils.NamedThread;
import app.utils.NumberFormatter;
import app.utils.PasteState;
import app.utils.ScriptSource;
import app.utils.ScriptableControl;
import t3.utils.keymap.ShortcutAction;
import t3.utils.gui.dialogs.CloseChoice;
import t3.utils.gui.dialogs.CloseChoiceDialog;
import t3.utils.tabfolder.support.DockManager;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabContent;
import t3.utils.tabfolder.support.TabFolder;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.FileSelectDialog;
import t3.utils.widgets.PathSelectDialog;

public class ScriptFileActions {

    /**
     * Returns null when the dialog is dismissed; otherwise returns the chosen path, with the
     * dialog starting in the editor's current location and the name untitled.
     */
    private static File promptSaveFile(ScriptableControl script) {
        FileFilters[] filters = script.getSource().getFileFilters();
        String path = new PathSelectDialog(MainWindow.getInstance().getShell(), "Save file")
                .setFileName("untitled")
                .setDirectory(script.getFileLocation())
                .setFilters(filters)
                .open();
        return path == null
               ? null
               : new File(path);
    }

    /**
     * Returns false without writing when canCopy is false, when no path is chosen, or when
     * getScriptText throws. In async mode it returns true once the thread starts, so the result
     * covers only the preparation, not the write.
     */
    private static boolean saveScript(ScriptableControl script, boolean refreshedAnyway, boolean isAsync) {
        String location = script.getFileLocation();
        if (!script.canCopy()) {
            return false;
        }
        String path = resolveScriptPath(script, refreshedAnyway, location);
        if (path == null) {
            return false;
        }
        String coder;
        try {
            // The text is read here on the calling thread, so the background write works on a
            // string fixed at this point.
            coder = script.getScriptText();
        } catch (Exception e) {
            script.showError("Failed to serialize script", e);
            return false;
        }
        // Editor state changes only after readFile reports success, so a failed write leaves the
        // editor marked modified with its old location.
        Callable withProps = () -> {
            if (coder == null) {
                return false;
            } else if (script.readFile(path, coder)) {
                script.setPersisted(true);
                script.setLocation(path);
                script.setModified(false);
                return true;
            } else {
                return false;
            }
        };
        if (isAsync) {
            saveScriptAsync(script, withProps);
            return true;
        } else {
            try {
                // The Callable's Boolean becomes the return value; any exception is shown to the
                // user and reported as false.
                return (Boolean) withProps.call();
            } catch (Exception e) {
                script.showError("Failed to save script", e);
                return false;
            }
        }
    }

    /**
     * Exceptions from the write are shown on the editor; the Callable's Boolean result is
     * discarded.
     */
    private static void saveScriptAsync(ScriptableControl script, Callable callable) {
        new NamedThread(() -> {
            try {
                callable.call();
            } catch (Exception e) {
                script.showError("Failed to save script", e);
            }
        }, "App::saveScript").start();
    }

    @Nullable
    private static String resolveScriptPath(ScriptableControl script, boolean refreshedAnyway, String location) {
        String path;
        if (needsSaveDialog(script, refreshedAnyway, location)) {
            File file = promptSaveFile(script);
            if (file == null) {
                return null;
            }
            path = file.getPath();
        } else {
            path = location;
        }
        return path;
    }

    /**
     * The dialog appears when there is no location yet, when the script has never been persisted,
     * or when the caller forces it, as Save As does.
     */
    private static boolean needsSaveDialog(ScriptableControl script, boolean forceDialog, String location) {
        return location == null || !script.isPersisted() || forceDialog;
    }

    /**
     * Writes an already persisted script with a location in place; asks for a file name otherwise.
     */
    public static void saveFile(ScriptableControl script) {
        saveScript(script, false, true);
    }

    /**
     * Always asks for a file name.
     */
    public static void saveFileAs(ScriptableControl script) {
        saveScript(script, true, true);
    }

    /**
     * The call ends silently at any missing link from manager to tab item to ScriptableControl
     * content. useDefault true means saveFile and false means saveFileAs.
     */
    private static void dispatchSave(DockManager dm, boolean useDefault) {
        if (dm == null) {
            return;
        }
        DockTabItem dti = dm.getTabItem();
        if (dti == null) {
            return;
        }
        TabContent content = dti.getTabControl();
        if (!(content instanceof ScriptableControl)) {
            return;
        }
        if (useDefault) {
            ScriptFileActions.saveFile(((ScriptableControl) content));
        } else {
            ScriptFileActions.saveFileAs(((ScriptableControl) content));
        }
    }

    public static void saveTab(DockManager dm) {
        dispatchSave(dm, true);
    }

    public static void saveAsTab(DockManager dm) {
        dispatchSave(dm, false);
    }

    /**
     * Picks the save route. A Save As choice or any editor that is not a bookmark goes to a
     * synchronous file save. A bookmark backed by a file saves to its backing store, and any other
     * bookmark uses saver. A false result marks the whole close as cancelled.
     */
    private static void resolveUnsaved(ScriptableControl script, PasteState state, boolean saveAs, Supplier saver) {
        boolean saved;
        if (saveAs || !(script instanceof BookmarkScriptControl)) {
            // A file save runs synchronously so the result is known before the tab closes.
            saved = ScriptFileActions.saveScript(script, false, false);
        } else if ((script instanceof BookmarkScriptControl) && ((BookmarkScriptControl) script).isBackedByFile()) {
            saved = ((BookmarkScriptControl) script).saveToBackingStore();
        } else {
            saved = ((Boolean) saver.get());
        }
        if (!saved) {
            state.cancelled = true;
        }
    }

    /**
     * Returns at once when an earlier Discard All in the same state applies or when nothing is
     * modified. Editors that are not a Control inside a dock tab get no prompt and are saved
     * directly, because save starts as true.
     */
    public static void closeTab(ScriptableControl script, PasteState state) {
        if (state.discardAll) {
            return;
        }
        if (!script.isModified()) {
            return;
        }
        // Default saver of a bookmark editor backed by neither a store nor a file: reports failure,
        // which cancels the close.
        Supplier callable = () -> false;
        boolean save = true;
        boolean saveAs = false;
        boolean shouldSaveSeparately = isEditable(script);
        if (shouldSaveSeparately) {
            Control control = (Control) script;
            DisplayDpi.focus(control);
            String text = describeCloseTabs(state);
            String shortcut = ShortcutAction.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatFirstKeyCombination();
            boolean saveSeparately = false;
            boolean isQuery = false;
            if (script instanceof BookmarkScriptControl) {
                BookmarkScriptControl editor = (BookmarkScriptControl) script;
                // Only bookmark editors without a file get the separate-save option and their own
                // backing-store saver.
                if (!editor.isBackedByFile()) {
                    isQuery = editor.isQuery();
                    callable = editor::saveToBackingStore;
                    saveSeparately = true;
                }
            }
            String prompt = buildPromptMessage(script, shortcut);
            final CloseChoice choice = CloseChoiceDialog.prompt(control.getShell(), text, prompt, state.multiple, saveSeparately, isQuery);
            // SAVE_AS_FILE is the one choice that sends even a bookmark editor down the file route
            // in resolveUnsaved.
            saveAs = (choice == CloseChoice.SAVE_AS_FILE);
            save = isSaveChoice(choice);
            applyCloseChoice(state, choice);
        }
        if (save) {
            resolveUnsaved(script, state, saveAs, callable);
        }
    }

    private static boolean isEditable(ScriptableControl script) {
        return (script instanceof Control) && (DisplayDpi.findDockTab((Control) script) != null);
    }

    /**
     * Only DISCARD_ALL and CANCEL change the shared state. DISCARD_ALL makes later closeTab calls
     * with the same state return without prompting.
     */
    private static void applyCloseChoice(PasteState state, CloseChoice choice) {
        switch (choice) {
            case DISCARD_ALL:
                state.discardAll = true;
                break;
            case CANCEL:
                state.cancelled = true;
                break;
        }
    }

    /**
     * Any choice other than these three discard or cancel values counts as a save, including
     * SAVE_AS_FILE.
     */
    private static boolean isSaveChoice(CloseChoice choice) {
        return (choice != CloseChoice.DISCARD) && (choice != CloseChoice.DISCARD_ALL) && (choice != CloseChoice.CANCEL);
    }

    @NotNull
    private static String buildPromptMessage(ScriptableControl script, String shortcut) {
        String text;
        if (script instanceof BookmarkScriptControl) {
            BookmarkScriptControl editor = (BookmarkScriptControl) script;
            text = buildEditorPrompt(editor, shortcut, editor.isBackedByFile());
        } else {
            String name = StringUtils.isBlank(script.getDefaultName())
                          ? "Current file"
                          : "File '" + NumberFormatter.format(script.getDefaultName()) + "'";
            text = """
                    %s contains unsaved changes.
                    
                    Would you like to save the changes now?
                    
                    (Use %s to close a tab without being prompted to save.)""".formatted(name, shortcut);
        }
        return text;
    }

    /**
     * A label supplied by the caller wins. Otherwise a batch with tabCount 3 reads Close 3 tabs,
     * and a single close reads Close tab.
     */
    private static String describeCloseTabs(PasteState state) {
        String text;
        if (StringUtils.isNotEmpty(state.label)) {
            text = state.label;
        } else {
            String defaultText = state.multiple
                          ? "Close " + state.tabCount + " tabs"
                          : "Close tab";
            text = defaultText;
        }
        return text;
    }

    @NotNull
    private static String buildEditorPrompt(BookmarkScriptControl editor, String shortcut, boolean backed) {
        String text;
        if (backed) {
            String type = StringUtils.capitalize(editor.getEntry().getDefinition().getKind().toString());
            String name = editor.getEntry().getDefinition().getDisplayName();
            text = """
                    %s '%s' contains unsaved changes.
                    
                    Would you like to save the changes now?
                    
                    (Use %s to close a tab without being prompted to save.)""".formatted(type, name, shortcut);
        } else {
            String qualifier = editor.isQuery()
                               ? "query"
                               : "script";
            text = """
                    The current %s contains unsaved changes.
                    
                    Would you like to save the changes now?
                    
                    (Use %s to close a tab without being prompted to save.)""".formatted(qualifier, shortcut);
        }
        return text;
    }

    /**
     * Each selected file path is passed to script.setName before the list is returned for opening.
     */
    private static List openFiles(ScriptableControl script) {
        ScriptSource source = script.getSource();
        FileFilters[] filters = source.getFileFilters();
        List<File> files = new FileSelectDialog(MainWindow.getInstance().getShell(), "Open " + source.getName())
                .setFilters(filters)
                .getSelectedFiles();
        files.stream().map(File::getPath).forEach(script::setName);
        return files;
    }

    /**
     * Only Control instances are handled. The script is then treated as TabContent, and every dock
     * tab item of its parent TabFolder that holds it is closed.
     */
    public static void activateTab(ScriptableControl script) {
        if (!(script instanceof Control)) {
            return;
        }
        TabContent tabContent = (TabContent) script;
        Composite parent = tabContent.getParent();
        if (parent instanceof TabFolder) {
            TabFolder tabFolder = (TabFolder) parent;
            DockTabItem[] dockTabItems = tabFolder.getDockTabItems();
            for (DockTabItem dockTabItem : dockTabItems) {
                if (dockTabItem.getTabControl() == tabContent) {
                    dockTabItem.close(true);
                }
            }
        }
    }


    /**
     * Returns a Pair of a binary flag and the MIME type from Tika. text/plain gives (false,
     * text/plain), application/javascript also counts as text, and image/png gives (true,
     * image/png); a read error gives (true, null).
     */
    public static Pair detectMimeType(File file) {
        String mime;
        try {
            Tika tika = new Tika();
            mime = tika.detect(file);
            boolean isBinary = !mime.startsWith("text/") && !mime.equals("application/javascript");
            return new Pair(isBinary, mime);
        } catch (IOException e) {
            return new Pair(true, null);
        }
    }

    /**
     * The limit is 20 MiB (20 × 1024 × 1024 bytes). A file of exactly that size passes, and a file
     * whose size cannot be read counts as too large.
     */
    public static boolean isTooLarge(File file) {
        final long MAX_FILE_SIZE_IN_BYTES = 20971520L;
        boolean tooLarge;
        try {
            long fileSize = Files.size(file.toPath());
            tooLarge = fileSize > MAX_FILE_SIZE_IN_BYTES;
        } catch (IOException e) {
            tooLarge = true;
        }
        return tooLarge;
    }

    /**
     * A fresh PasteState lets closeTab prompt about unsaved changes in this editor; a cancel or a
     * failed save stops the open.
     */
    public static void openPath(ScriptableControl script, String path) {
        if (!AppEnvironment.isFeatureAvailable(script.getShell(), script.getAppFeature())) {
            return;
        }
        PasteState state = new PasteState();
        ScriptFileActions.closeTab(script, state);
        if (state.cancelled) {
            return;
        }
        File file = new File(path);
        MainWindow.getInstance().openFiles(script, List.of(file));
    }

    /**
     * Uses the same feature check and close step as openPath, then takes the files from a
     * selection dialog; an empty selection is still passed on.
     */
    public static void openFromDialog(ScriptableControl script) {
        if (!AppEnvironment.isFeatureAvailable(script.getShell(), script.getAppFeature())) {
            return;
        }
        PasteState state = new PasteState();
        ScriptFileActions.closeTab(script, state);
        if (state.cancelled) {
            return;
        }
        List files = openFiles(script);
        MainWindow.getInstance().openFiles(script, files);
    }

    /**
     * An InputTabHolder is unwrapped first so that the editor inside it can open files. A
     * BookmarkPanel tab reloads instead, and any other tab is ignored.
     */
    public static void openFromTab(TabFolder tab) {
        final DockManager dm = tab.getDockManager();
        if (dm == null) {
            return;
        }
        final DockTabItem dti = dm.getTabItem();
        if (dti == null) {
            return;
        }
        TabContent tc = dti.getTabControl();
        if (tc instanceof InputTabHolder) {
            tc = ((InputTabHolder) tc).getWrappedControl();
        }
        if (tc instanceof ScriptableControl) {
            ScriptableControl script = (ScriptableControl) tc;
            ScriptFileActions.openFromDialog(script);
        } else if (tc instanceof BookmarkPanel) {
            BookmarkPanel bmp = (BookmarkPanel) tc;
            bmp.reload();
        }
    }

}
