/*
 * Presents MongoDB query results inside a tab as a tree, table or JSON view, with paging, a status
 * bar with delayed progress, and commands that change documents on the server. Results arrive
 * through onResult, which stores them in the Pagination cache and shows one page via displayPage,
 * numberDocuments and the view container; changePage serves later pages from that cache or hands
 * the request to loadPage. A shared busy state ties the commands together: showStatusDelayed
 * disables controls and sets operationRunning, stopBusy undoes it, and currentTask names the task
 * whose results are accepted, so late results from other tasks are dropped. Editing commands check
 * the read-only lock and the busy flag, open a dialog, run the change asynchronously and post the
 * outcome back to the UI thread. Subclasses supply updateTitle, resetLayout and
 * toggleQueryBuilder, and must build the view container, top bar and status bar before results,
 * selections or statuses arrive.
 */
package utils.docsview;

import com.google.common.base.Strings;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TimerTask;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.text.StrBuilder;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.MainWindow;
import t3.utils.connman.ServerConnection;
import t3.history.config.HistoryUtils;
import t3.history.exec.OperationRunner;
import t3.history.model.Operation;
import t3.history.model.OperationBuilder;
import t3.history.model.OperationHooks;
import t3.history.model.OperationKind;
import t3.history.model.OperationOptions;
import t3.history.model.OperationResult;
import t3.history.model.OperationType;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.BucketHolder;
import app.utils.Callback;
import app.utils.ClipboardUtils;
import app.utils.DbRefInfo;
import app.utils.EditableNode;
import app.utils.Enums;
import app.utils.FileFilters;
import app.utils.Formatter;
import app.utils.NamedThread;
import app.utils.OutputMode;
import app.utils.Platform;
import app.utils.ProfilerFailure;
import app.utils.ProgressFormatter;
import app.utils.ProgressMath;
import app.utils.Refreshable;
import app.utils.ScriptText;
import app.utils.TextHelper;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.DocumentReader;
import t3.utils.codec.parse.json.DocumentParser;
import t3.utils.codec.result.JobResult;
import t3.utils.codec.transfer.DocumentCopier;
import t3.utils.codec.transfer.ImportJobs;
import t3.utils.codec.transfer.job.TransferJob;
import t3.utils.codec.transfer.source.DocumentSource;
import t3.utils.codec.transfer.target.ExportTarget;
import t3.utils.codec.transfer.target.clipboard.ClipboardSink;
import t3.utils.codec.transfer.target.format.JsonWriterFactory;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionUtils;
import t3.utils.connman.version.ServerVersion;
import t3.utils.docsview.dialogs.AddElementDialog;
import t3.utils.docsview.dialogs.AddFieldDialog;
import t3.utils.docsview.dialogs.AddTableColumnDialog;
import t3.utils.docsview.dialogs.ConfirmRemoveDialog;
import t3.utils.docsview.dialogs.EditTableColumnDialog;
import t3.utils.docsview.dialogs.JsonInputDialog;
import t3.utils.docsview.dialogs.UpdateQueryMode;
import t3.utils.docsview.dialogs.DeleteDocumentsDialog;
import t3.utils.docsview.dialogs.RemoveFieldDialog;
import t3.utils.docsview.dialogs.RemoveFieldDialogBuilder;
import t3.utils.docsview.dialogs.DeleteQueryMode;
import t3.utils.docsview.dialogs.RenameDialog;
import t3.utils.docsview.dialogs.UpdateDocumentsDialog;
import t3.utils.docsview.tableview.ColumnState;
import t3.utils.docsview.tableview.ResultTable;
import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentArray;
import app.utils.document.DocumentField;
import app.utils.document.DocumentList;
import app.utils.document.FieldType;
import t3.utils.editor.DocumentJsonEditor;
import t3.utils.editor.JsonConverter;
import t3.utils.editor.JsonEditorDialog;
import t3.utils.editor.JsonViewerDialog;
import t3.utils.errors.ParseFailure;
import t3.utils.export.ClipboardContent;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportStrategy;
import t3.utils.export.formatoptions.FormatOptions;
import t3.utils.fields.DocumentFieldSettings;
import t3.utils.gui.ColorMenuItem;
import t3.utils.gui.ElapsedTimer;
import t3.utils.gui.ProgressWidget;
import t3.utils.gui.SearchBar;
import t3.utils.gui.SimpleGridLayouts;
import t3.utils.gui.dialogs.DialogKind;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.OptionDialog;
import t3.utils.gui.dialogs.notifications.NotificationHub;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconPaletteFactory;
import t3.utils.jobs.Job;
import t3.utils.jobs.JobFlags;
import t3.utils.jobs.JobManager;
import t3.utils.keys.KeyHandlers;
import t3.utils.keys.ModifierKeys;
import t3.utils.keymap.ShortcutAction;
import t3.utils.keys.Shortcuts;
import t3.utils.query.model.Namespace;
import t3.utils.query.model.QueryDescriptor;
import t3.utils.session.SessionContext;
import t3.utils.settings.AppSettings;
import t3.utils.settings.AppSettingsListener;
import t3.utils.settings.colors.ColorSettings;
import t3.utils.settings.colors.EditorColorSettings;
import t3.utils.settings.view.SettingsViewType;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.timers.Timers;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.FileSelectDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.MappingTable;
import t3.utils.widgets.PathSelectDialog;
import t3.utils.widgets.TabbedSections;
import t3.utils.widgets.TextFactory;
import t3.utils.tabfolder.support.AbstractConnectionTab;
import t3.utils.tabfolder.support.DockTabItem;
import app.utils.NumberFormatter;

/**
 * Base for result tabs that joins the SWT widgets, the paging state and the document commands.
 * Many methods dereference viewContainer, statusLabel, progressComposite and cancelToolBar without
 * null checks, so a subclass has to create them (createTopBar and createStatusBar build most of
 * these) before any result, selection event or status reaches the view.
 */
public abstract class AbstractDocumentResultsView extends AbstractConnectionTab
      implements ResultsView, ProgressListener, SettingsPresenter, Refreshable, BucketHolder {

   /**
    * Database to which this ResultsView is bound.
    */
   protected final SessionContext session;

   /**
    * Name of current database.
    */
   public String databaseName;

   /**
    * Name of current collection.
    */
   public String collectionName;

   /**
    * Current result.
    */
   protected ProfilerFailure currentResult = null;

   /**
    * Composite containing all paging related tool items.
    */
   protected Composite toolbarComposite;

   /**
    * ToolBar containing the paging buttons.
    */
   protected ToolBar pageToolBar;
   /**
    * Holds the separator items that createPageButtons adds between the paging buttons;
    * setBackground walks this list to recolor their controls.
    */
   protected List    pageToolItems;

   /**
    * Paging buttons. setPagingEnabled and updatePagingButtons enable first and previous only when
    * pageOffset is above zero, and next only while isLastPage is false.
    */
   protected ToolItem firstPageItem;
   protected ToolItem prevPageItem;
   protected ToolItem nextPageItem;

   /**
    * Editable page-size box. A NumberFormatter verify listener filters typing, and
    * applyPageSizeText turns its text into pageSize on every edit and on Enter.
    */
   protected Combo pageSizeCombo;
   /**
    * Shows the range of the current page, for example "Documents 51 to 70 (+ 2 added)", as built
    * by updateRangeLabel.
    */
   protected Label rangeLabel;

   /**
    * One-column composite between the range label and the trailing area; this class puts no
    * children into it.
    */
   protected Composite middleComposite;

   /**
    * Takes the spare toolbar width; layoutTrailingComposite gives it its layout and can be
    * overridden to fill it.
    */
   protected Composite trailingComposite;

   /**
    * Combo box to switch between different viewType options.
    */
   protected Combo viewTypeCombo;

   /**
    * ToolBar and ToolItem for showing the Document View Settings menu.
    */
   protected ToolItem settingsItem;
   /**
    * Holds settingsItem, which opens the popup menu built in createViewTypeControls.
    */
   protected ToolBar  settingsToolBar;

   /**
    * Amount of documents displayed per page.
    */
   public int pageSize = AppSettings.getInstance().getPageSize();

   /**
    * Fixed-size spacers on either side of pageSizeCombo, kept as fields so setBackground and
    * setForeground can recolor them.
    */
   protected Label pageSizeLabelBefore;
   protected Label pageSizeLabelAfter;

   /**
    * Main status text: page counts, selection counts, or the busy message followed by progress.
    */
   protected Label statusLabel;

   /**
    * Created by createStatusBar. applyResult gives it start time, duration and end time, and
    * changePage resets it to zero when a page comes from the cache.
    */
   protected ElapsedTimer  elapsedTimer;
   /**
    * Timer task cancelled by stopBusy, by onResultFailed and, through setRefreshTask, when the
    * view is disposed.
    */
   protected TimerTask     refreshTask;
   /**
    * Stored by setDuration and returned by getDuration only; applyResult shows the result's own
    * duration instead.
    */
   protected Duration      duration;
   /**
    * Query submission time from setQueryStartTime; applyResult hands it to elapsedTimer when a
    * result carries a duration.
    */
   protected LocalDateTime startTime;

   /**
    * Composite containing the progress controls or the refresh control.
    */
   protected Composite      progressComposite;
   /**
    * Null while idle. It is disposed and rebuilt rather than restyled because SWT fixes a
    * control's style bits, INDETERMINATE included, when the control is created.
    */
   protected ProgressBar    progressBar        = null;
   /**
    * Holds the cancel button; hidden until showStatusNow reveals it and hidden again by stopBusy.
    */
   protected ToolBar        cancelToolBar;
   /**
    * Status row built by createStatusBar; a second call disposes the previous row first.
    */
   protected Composite      statusComposite;
   /**
    * Exists only when hasProgressControl returns true, which it does not in this class, so each
    * use is guarded by a disposal check.
    */
   protected ProgressWidget progressControl;
   /**
    * Switches between tree, table and JSON views and owns the displayed DocumentList and the
    * selection.
    */
   protected ResultsViewContainer viewContainer;

   /**
    * Label which shows warnings to the user.
    */
   protected Label warningLabel;

   /**
    * Created per view by the session's document-operations factory with this view passed in; the
    * commands below hand their server reads and writes to it.
    */
   protected final DocumentActions documentActions;
   /**
    * Session copier that runs transfer jobs, both the clipboard copy and the clipboard import.
    */
   private final DocumentCopier documentCopier;

   /**
    * Current execution job.
    */
   protected Job activeJob = null;

   /**
    * Task whose results this view currently accepts; onResult and the count callback ignore
    * anything from another task. Volatile so a write on one thread is seen by readers on others.
    * Clearing it through setCurrentTask can move its namespace into lastQuery.
    */
   private volatile ResultSet currentTask = null;

   /**
    * Namespace of the last query executed against this ResultsView.
    */
   protected Namespace lastQuery = null;

   /**
    * Job manager used to run blocking jobs.
    */
   protected JobManager jobManager = null;

   /**
    * EditorSupportBase used to resolve references between collections.
    */
   protected static final EditorSupportBase referenceResolver = new EditorSupportBase();

   /**
    * Menu images loaded in createTopBar; cancelImage alone is loaded in the constructor, so
    * createStatusBar can use it whichever bar is built first.
    */
   protected Image blankImage      = null;
   protected Image copyImage       = null;
   protected Image duplicateImage  = null;
   protected Image pasteImage      = null;
   protected Image cancelImage     = null;

   /**
    * When true, the dispose listener cancels getCurrentTask through the session. showStatusDelayed
    * resets it to false, so callers set it only after announcing their status.
    */
   protected boolean cancelOnClose    = false;
   /**
    * Set together with cancelOnClose when a count, refresh or fetch starts, and cleared by
    * stopBusy.
    */
   protected boolean pendingAction    = false;
   /**
    * Busy flag. Set by showStatusDelayed and cleared only by stopBusy; most commands refuse to
    * start while it is true, and view switching and selection handling ignore input.
    */
   protected boolean operationRunning = false;
   /**
    * True once displayPage or applyResult wrote a document count into statusLabel; stopBusy blanks
    * the label only while this is false.
    */
   protected boolean statusShown      = false;
   /**
    * Read when the current task is cleared: true lets that task's namespace become lastQuery,
    * false keeps the previous one. setCurrentTask sets it back to true each time a task is
    * cleared.
    */
   protected boolean keepLastQuery    = true;
   /**
    * Sleeper thread started by showStatusDelayed; interrupted when a newer status is requested or
    * stopBusy runs.
    */
   protected Thread  delayedStatusThread = null;
   /**
    * Counter tying a delayed status to the request that made it. showStatusDelayed and stopBusy
    * both increment it, and showStatusNow acts only while its generation still matches. Example: a
    * request takes generation 5, stopBusy raises it to 6 within 500 ms, and the late
    * showStatusNow(5) does nothing.
    */
   protected int     statusGeneration    = 0;
   /**
    * Busy text; onProgressUpdate appends the formatted progress to it.
    */
   protected String  statusMessage       = "";
   protected FocusAdapter focusListener = new DocumentFocusAdapter(this);

   /**
    * Radio items of the settings menu. Groups are kept apart by separators, so SWT treats each
    * block of adjacent radio items as its own group.
    */
   MenuItem noAutoSizeItem;
   MenuItem compactAutoSizeItem;
   MenuItem fullAutoSizeItem;

   MenuItem defaultKeyOrderItem;
   MenuItem alphabeticalKeyOrderItem;
   MenuItem naturalKeyOrderItem;
   MenuItem customKeyOrderItem;

   /**
    * Radio items for the JSON format; createExportItems selects the one matching the stored
    * format.
    */
   MenuItem jsonMongoShellItem;
   MenuItem jsonMongoshItem;
   MenuItem jsonSimpleMultilineItem;
   MenuItem jsonPureMultilineItem;
   MenuItem jsonMongoexportItem;

   /**
    * Formats _id values and field values for headlines, dialogs and messages.
    */
   protected Formatter valueFormatter;

   /**
    * The Pagination object provides information for paging operations.
    */
   protected Pagination pagination = new Pagination();

   /**
    * List of all documents that were newly added to the current page and not part of the
    * original result.
    */
   protected List addedDocuments = new ArrayList<>();

   /**
    * Stores the amount of documents that should be skipped.
    */
   protected int pageOffset = 0;

   /**
    * When true, applyResult expands the documents after a result is shown.
    */
   private boolean expandOnLoad = true;

   /**
    * Formats the progress text that follows statusMessage while an operation reports progress.
    */
   private ProgressFormatter progressFormatter = new ProgressFormatter();

   /**
    * Find button, created disabled by createFindValueItem.
    */
   private ToolItem searchItem;
   /**
    * Check item showing the lock state; stays null when the read-only lock feature is off.
    */
   protected ToolItem readOnlyLockItem = null;
   /**
    * Items that updateReadOnly and setReadOnlyLockSelection enable only while editing is allowed.
    */
   private final List readOnlyItems   = new ArrayList<>();
   /**
    * Open JSON editors keyed by the displayed document, so a second request for the same document
    * activates the existing window. Entries leave the map when the editor closes or the document
    * is replaced.
    */
   protected final Map jsonEditors = new HashMap<>();
   /**
    * Open JSON viewers keyed by document; the viewer's close callback removes its entry.
    */
   protected final Map jsonViewers = new HashMap<>();

   /**
    * Read-only flag set when the last query projects out the document id.
    */
   private boolean readOnlyOverride = false;
   /**
    * Most recently opened editor; reopenEditor shows an error in it.
    */
   private JsonEditorDialog activeEditor;

   /**
    * Runnables run on the UI thread on every stopBusy; nothing removes them.
    */
   private final List completionCallbacks = new ArrayList<>();
   /**
    * Lets submitInsert report a failed insert once until insertParsedDocument clears it for the
    * next submission.
    */
   private boolean insertFailureReported;

   /**
    * Keeps attachToTab from adding a second activation listener.
    */
   private boolean menuListenerAttached = false;

   /**
    * Its label reads "Show" or "Hide" data type icons, as set by updateColorItemTexts.
    */
   ColorMenuItem dataTypeIconsItem;
   private ColorMenuItem dataTypeColorsItem;

   /**
    * Uses the session's formatter for values.
    */
   protected AbstractDocumentResultsView(Composite tabFolder, int style, SessionContext context) {
      this(tabFolder, style, context, context.getFormatter());
   }

   /**
    * documentActions and documentCopier are taken from the session before any widget can trigger a
    * command, and the settings listener registered here is paired with its removal in the dispose
    * listener.
    */
   protected AbstractDocumentResultsView(
         Composite tabFolder,
         int style,
         SessionContext context,
         Formatter formatter) {
      super(tabFolder, style, null);
      cancelImage = ColorPalette.getImage(IconKey.Cancel);
      session = context;
      valueFormatter = formatter;

      // The factory receives this view, so the operations it returns can call back into it.
      documentActions = context.getDocumentOperations().create(this);
      documentCopier = context.getDocumentCopier();

      // Setting keys whose change affects type icons or colors in the tree, table or JSON editor.
      List settings = Arrays.asList(new String[] {
            "showTypeIconsTableView",
            "showTypeIconsTreeView",
            "showTypeColorsTableView",
            "showTypeColorsTreeView",
            "tableViewColorDefinitions",
            "treeViewColorDefinitions",
            "editorColorDefinitions" });

      // Runs on settings changes. If a listed key changed and the container is alive, it
      // re-applies the tree and table color switches from their stored settings, repaints both
      // views and rewrites the color menu labels.
      AppSettingsListener listener = list -> {
         if (settings.stream()
               .anyMatch(list::contains)) {
            if (viewContainer != null && !viewContainer.isDisposed()) {
               ColorSettings colorSettings = ColorSettings.getInstance();
               viewContainer.getTreeView()
                     .setTypeColorsEnabled(colorSettings.getTreeColorSettings().isEnabled());
               viewContainer.getTableView()
                     .setTypeColorsEnabled(AppSettings.getInstance().getTableColorSettings().isEnabled());
               viewContainer.getTreeView()
                     .refreshColors();
               viewContainer.getTableView()
                     .refreshColors();
               updateColorItemTexts();
            }
         } else if (list.contains("editorColorDefinitions") && viewContainer != null && !viewContainer.isDisposed()) {
            updateColorItemTexts();
         }
      };

      AppSettings appSettings = AppSettings.getInstance();
      // Registered on the global settings object, so the dispose listener below removes it;
      // otherwise the settings object would keep a reference to a disposed view.
      appSettings.addListener(listener);

      // Teardown: closes every open JSON editor and viewer shell, detaches the settings listener,
      // unregisters from the job manager, clears a partial result, and cancels the running task if
      // cancelOnClose is set.
      addDisposeListener(event -> {
         for (JsonEditorDialog editor : (Collection<JsonEditorDialog>) jsonEditors.values()) {
            editor.getShell()
                  .dispose();
         }
         for (JsonViewerDialog viewer : (Collection<JsonViewerDialog>) jsonViewers.values()) {
            viewer.getShell()
                  .dispose();
         }
         appSettings.removeListener(listener);
         if (jobManager != null) {
            jobManager.unregister(this);
         }

         // A result cut short is cleared and released when the tab closes; a complete result is
         // left as it is.
         if (isPartialResult()) {
            clearResults();
         }

         if (getCurrentTask() != null && cancelOnClose) {
            session.cancel(getCurrentTask());
         }
      });
   }

   /**
    * Adds, once per view, a listener that re-parents open JSON viewers and editors to the shell
    * now showing the tab. On Linux it also restores focus and queues a refresh of each dialog.
    * Under Ubuntu with Wayland nothing is attached.
    */
   public void attachToTab(DockTabItem tabItem) {
      if (Platform.isLinux() && Platform.isUbuntuWayland()) {
         return;
      }
      if (tabItem != null && !menuListenerAttached) {
         tabItem.addActivationListener((source, target) -> {
            final Shell shell = target.getControl()
                  .getShell();
            if (Platform.isLinux()) {
               DisplayDpi.restoreFocus(shell);
            }
            ((Collection<JsonViewerDialog>) jsonViewers.values())
                  .forEach(viewer -> viewer.setParentShell(shell));
            ((Collection<JsonEditorDialog>) jsonEditors.values())
                  .forEach(editor -> editor.setParentShell(shell));
            if (Platform.isLinux()) {
               refreshDialogs();
            }
         });
         menuListenerAttached = true;
      }
   }

   /**
    * Queues a DialogRefreshRunnable on the display of each open viewer and editor window.
    */
   private void refreshDialogs() {
      Consumer consumer = (Consumer<Window>) window -> window.getShell().getDisplay()
            .asyncExec(new DialogRefreshRunnable(this, window));
      jsonViewers.values().forEach(consumer);
      jsonEditors.values().forEach(consumer);
   }

   /**
    * Read-only when the tab base class says so, when the lock is set, or when the last query
    * projected out _id.
    */
   @Override
   public boolean isReadOnly() {
      return super.isReadOnly() || isReadOnlyLocked() || readOnlyOverride;
   }

   /**
    * Whether the documents of this view may be changed: the view is not read-only.
    */
   public boolean isDocumentEditable() {
      return !isReadOnly();
   }

   /**
    * Builds history options for the current connection and namespace; several commands below
    * assemble similar flags by hand.
    */
   @Override
   public OperationOptions getOperationOptions() {
      OperationOptions options = new OperationOptions();
      options.setValueChangeHistory(HistoryUtils.isValueChangeHistoryEnabled());
      options.setPersistHistory(HistoryUtils.shouldPersistHistory(getConnection(), getDatabaseName(), getCollectionName()));
      options.setFilterHistory(HistoryUtils.isFilterHistoryEnabled(getConnection()));
      options.setFieldHistory(HistoryUtils.isFieldHistoryEnabled(getConnection()));
      options.setReadOnlyFlag(HistoryUtils.isReadOnlyFlagEnabled(getConnection()));
      return options;
   }

   /**
    * No per-field settings at this level; callers receive null.
    */
   @Override
   public DocumentFieldSettings getFieldSettings() {
      return null;
   }

   /**
    * The flag raised by checkReadOnlyFromId.
    */
   public boolean isReadOnlyOverride() {
      return readOnlyOverride;
   }

   public void setReadOnlyOverride(boolean readOnlyOverride) {
      this.readOnlyOverride = readOnlyOverride;
   }

   /**
    * If the last query is a QueryDescriptor whose projection contains '"_id" : 0', the id is projected out and the
    * view becomes read-only.
    *
    * @throws ParseFailure thrown when JSON is invalid.
    */
   public void checkReadOnlyFromId() throws ParseFailure {
      // Only a QueryDescriptor carries a projection; for any other last query, or none, the
      // override keeps its value.
      if (this.getLastQuery() != null && this.getLastQuery() instanceof QueryDescriptor) {
         Document jsonObject = ((QueryDescriptor) this.getLastQuery()).getProjection();
         // The value must be numeric and equal to zero. Examples: {"_id": 0} and {"_id": 0.0}
         // raise the override; {"_id": false} and {"_id": 1} clear it, since a Boolean is not a
         // Number and 1 is not zero.
         if (jsonObject != null && jsonObject.containsKey("_id") && jsonObject.get("_id") instanceof Number
               && ((Number) jsonObject.get("_id")).doubleValue() == 0.0) {
            this.setReadOnlyOverride(true);
            this.syncReadOnlyLockItem();
         } else {
            this.setReadOnlyOverride(false);
         }
      }
   }

   public void showReadOnlyLockDialog() {
      MessageDialogs.openWithToggle(getShell(),
            "Attention",
            "This connection is set to read-only by default but read-only has been manually disabled.\n\n"
                  + "Any change, update, or deletion will be applied to the database.",
            MessageDialog.INFORMATION,
            "Read_only_lock",
            new String[] { IDialogConstants.OK_LABEL },
            0,
            -1);
   }

   public void showIdExcludedDialog() {
      MessageDialogs.openWithToggle(getShell(),
            "Attention",
            "This collection is set to read-only by default as document id is projected out.\n\n"
                  + "Any change, update, or deletion will not be available.",
            MessageDialog.INFORMATION,
            "Read_only_lock_id_excluded",
            new String[] { IDialogConstants.OK_LABEL },
            0,
            -1);
   }

   /**
    * Does nothing unless the lock feature is available. The warning is decided from the state
    * before the change: when not silent, the connection defaults to read-only and the view is
    * read-only now, the user is told that changes will reach the database.
    */
   protected void updateReadOnly(boolean locked, boolean silent) {
      if (!AppEnvironment.hasFeature(AppFeature.READ_ONLY_LOCK)) {
         return;
      }
      if (!silent && getConnection() != null && getConnection().getConfig()
            .isReadOnlyDefault() && isReadOnly()) {
         showReadOnlyLockDialog();
      }
      // Applies the lock, then mirrors it in the check item before re-enabling the dependent
      // items.
      setReadOnlyLocked(locked);
      syncReadOnlyLockItem();
      // The read-only items are enabled when the view is not read-only, as in setReadOnlyLockSelection.
      readOnlyItems.forEach((Consumer<ToolItem>) item -> DisplayDpi.setEnabled(item, !isReadOnly()));
   }

   /**
    * Brings the check item's selection and icon in line with isReadOnly; skipped when the item is
    * missing or disposed.
    */
   final void syncReadOnlyLockItem() {
      if (!DisplayDpi.isDisposed(readOnlyLockItem)) {
         readOnlyLockItem.setSelection(isReadOnly());
         updateReadOnlyLockImage();
      }
   }

   /**
    * Unlike updateReadOnly, this uses the passed flag directly, so the override from
    * checkReadOnlyFromId is not taken into account.
    */
   protected void setReadOnlyLockSelection(boolean locked) {
      if (!DisplayDpi.isDisposed(readOnlyLockItem)) {
         readOnlyLockItem.setSelection(locked);
         updateReadOnlyLockImage();
      }
      readOnlyItems.forEach((Consumer<ToolItem>) item -> {
         if (!DisplayDpi.isDisposed(item)) {
            DisplayDpi.setEnabled(item, !locked);
         }
      });
   }

   /**
    * Registers items that follow the lock state.
    */
   protected void addReadOnlyItems(ToolItem... items) {
      for(ToolItem item : items) {
         readOnlyItems.add(item);
      }
   }

   /**
    * Sets whether the last query will be kept when the next task finishes.
    *
    * @param keepLastQuery
    *       Whether the last query will be kept on next query execution
    */
   protected void setKeepLastQuery(boolean keepLastQuery) {
      this.keepLastQuery = keepLastQuery;
   }

   /**
    * Created disabled, with its shortcut binding and selection listener in place.
    */
   protected ToolItem createFindValueItem(ToolBar bar) {
      searchItem = new ToolItem(bar, SWT.PUSH);
      searchItem.setImage(ColorPalette.getImage(IconKey.InTableSearch));
      Shortcuts.bind(searchItem, "Find Value", ShortcutAction.FIND_REPLACE_OPEN_FIND);
      searchItem.addSelectionListener(new FindValueSelectionAdapter(this));
      searchItem.setEnabled(false);
      return searchItem;
   }

   /**
    * Returns null when the feature is off. A still-living item from an earlier call is disposed
    * first, so the field never keeps a stale item; the new one starts disabled.
    */
   protected ToolItem createReadOnlyLockItem(ToolBar bar) {
      if (!AppEnvironment.isFeatureEnabled(AppFeature.READ_ONLY_LOCK)) {
         return null;
      }
      if (!DisplayDpi.isDisposed(readOnlyLockItem)) {
         Logger.warn("ReadOnlyLock ToolItem already exists. Disposing old one");
         readOnlyLockItem.dispose();
      }
      readOnlyLockItem = new ToolItem(bar, SWT.CHECK);
      readOnlyLockItem.setSelection(isReadOnly());
      readOnlyLockItem.addSelectionListener(new ReadOnlyLockSelectionAdapter(this, bar));
      readOnlyLockItem.setEnabled(false);
      updateReadOnlyLockImage();
      return readOnlyLockItem;
   }

   /**
    * Chooses the locked or unlocked icon and tooltip from the item's own selection.
    */
   private void updateReadOnlyLockImage() {
      if (DisplayDpi.isDisposed(readOnlyLockItem)) {
         return;
      }
      if (readOnlyLockItem.getSelection()) {
         readOnlyLockItem.setImage(ColorPalette.getImage(IconKey.LockLocked));
         readOnlyLockItem.setToolTipText("LOCKED, click to unset read-only status");
      } else {
         readOnlyLockItem.setImage(ColorPalette.getImage(IconKey.LockUnlocked));
         readOnlyLockItem.setToolTipText("UNLOCKED, click to set read-only status");
      }
   }

   /**
    * Builds a nine-column grid filled in this order: paging toolbar, spacer, page-size box,
    * spacer, range label, middle composite, trailing composite, view-type box and settings
    * toolbar. Adding or removing a child here means changing the column count.
    */
   protected void createTopBar(Composite composite) {
      toolbarComposite = new Composite(composite, SWT.NONE);
      toolbarComposite.setLayout(
            GridLayoutBuilder.create()
                  .columns(9)
                  .equalWidth(false)
                  .margins(5, 0)
                  .spacing(5, 5)
                  .build());
      toolbarComposite.setLayoutData(
            GridDataBuilder.fill()
                  .align(SWT.FILL, SWT.CENTER)
                  .grab(true, false)
                  .build());
      pageToolBar = (ToolBar) TextFactory.TOOLBAR.create(toolbarComposite);
      pageToolBar.setLayoutData(
            GridDataBuilder.fill()
                  .align(SWT.FILL, SWT.CENTER)
                  .grab(false, false)
                  .build());

      // Created before createPageButtons, which adds its separators to it.
      pageToolItems = new ArrayList<>();
      createPageButtons();

      pageSizeLabelBefore = DisplayDpi.createSpacer(
            toolbarComposite,
            GridDataBuilder.swtDefaults()
                  .hint(8, 16)
                  .align(SWT.CENTER, SWT.CENTER)
                  .grab(false, false)
                  .build());
      pageSizeCombo = (Combo) TextFactory.COMBO.create(toolbarComposite);
      pageSizeCombo.addVerifyListener(new NumberFormatter());
      // Fills the box with the preset sizes and inserts the current pageSize at its sorted place
      // when it is not a preset. Example with presets 10, 50, 100: pageSize 75 lands between 50
      // and 100; pageSize 5 lands first because previous starts at -1; pageSize 50 is not added
      // twice since both comparisons are strict.
      int previous = -1;
      for(int size : Pagination.PAGE_SIZES) {
         if (previous < pageSize && pageSize < size) {
            pageSizeCombo.add("" + pageSize);
         }
         pageSizeCombo.add("" + size);
         previous = size;
      }
      // A pageSize larger than every preset goes last.
      if (pageSize > previous) {
         pageSizeCombo.add("" + pageSize);
      }
      // Width hint of three text heights keeps the box narrow.
      pageSizeCombo.setLayoutData(
            GridDataBuilder.swtDefaults()
                  .align(SWT.FILL, SWT.CENTER)
                  .hint(3 * pageSizeCombo.getTextHeight(), SWT.DEFAULT)
                  .build());
      pageSizeCombo.setText("" + pageSize);
      pageSizeCombo.setToolTipText("Sets the number of documents to show per page");
      // Stays disabled until paging is enabled.
      pageSizeCombo.setEnabled(false);
      pageSizeLabelAfter = DisplayDpi.createSpacer(
            toolbarComposite,
            GridDataBuilder.swtDefaults()
                  .hint(8, 16)
                  .align(SWT.CENTER, SWT.CENTER)
                  .grab(false, false)
                  .build());

      rangeLabel = new Label(toolbarComposite, SWT.NONE);
      rangeLabel.setLayoutData(
            GridDataBuilder.swtDefaults()
                  .align(SWT.FILL, SWT.CENTER)
                  .build());

      middleComposite = new Composite(toolbarComposite, SWT.NONE);
      middleComposite.setLayoutData(
            GridDataBuilder.fill()
                  .align(SWT.LEFT, SWT.CENTER)
                  .grab(false, false)
                  .build());
      middleComposite.setLayout(SimpleGridLayouts.create(1));

      trailingComposite = new Composite(toolbarComposite, SWT.NONE);
      trailingComposite.setLayoutData(
            GridDataBuilder.swtDefaults()
                  .grab(true, false)
                  .build());
      // Lets subclasses set the trailing layout before the view-type controls take the next cells.
      layoutTrailingComposite(trailingComposite);
      createViewTypeControls();

      firstPageItem.addSelectionListener(new FirstPageSelectionAdapter(this));
      prevPageItem.addSelectionListener(new PrevPageSelectionAdapter(this));
      nextPageItem.addSelectionListener(new NextPageSelectionAdapter(this));
      pageSizeCombo.addSelectionListener(new ItemSelectionAdapter(this));
      pageSizeCombo.addFocusListener(new PageSizeFocusAdapter(this));

      // Enter commits the typed size, writing 1 back into the box if the value was below 1, and
      // reloads at the current offset with the new size.
      ModifierKeys keys = new ModifierKeys();
      keys.on(Shortcuts.enterKey())
            .then(() -> {
               applyPageSizeText(true);
               changePage(pageOffset, pageSize);
            });
      pageSizeCombo.addKeyListener(KeyHandlers.keyListener(keys));

      // Each edit updates pageSize and the title but neither reloads nor rewrites the box; typing
      // "0" sets pageSize to 1 while the box still shows 0.
      pageSizeCombo.addModifyListener(event -> applyPageSizeText(false));

      // Cached images for context-menu items.
      blankImage = ColorPalette.getImage(IconKey.Blank);
      copyImage = ColorPalette.getImage(IconKey.Copy);
      duplicateImage = ColorPalette.getImage(IconKey.Duplicate);
      pasteImage = ColorPalette.getImage(IconKey.Paste);
   }

   /**
    * Needs viewContainer, because the label is moved above it.
    */
   protected void createWarningLabel(final Composite composite) {
      warningLabel = DisplayDpi.createWarningLabel(composite);
      warningLabel.moveAbove(viewContainer);
   }

   /**
    * The warning label exists only outside the tree view: switching to tree disposes it, switching
    * to table or JSON recreates it if missing, and the parent is relaid out each time.
    */
   protected void onViewTypeChanged(Composite composite) {
      viewContainer.addViewTypeListener(() -> {
         ViewType viewType = viewContainer.getViewType();
         updateTitle();
         if (viewType == ViewType.TREE) {
            if (!DisplayDpi.isDisposed(warningLabel)) {
               warningLabel.dispose();
               warningLabel = null;
               composite.layout(true, true);
            }
         } else if (DisplayDpi.isDisposed(warningLabel)) {
            createWarningLabel(composite);
            composite.layout(true, true);
         }
      });
   }

   /**
    * Creates the paging buttons.
    */
   protected void createPageButtons() {
      // Each button starts disabled; setPagingEnabled and updatePagingButtons turn them on once a
      // page is shown.
      firstPageItem = new ToolItem(pageToolBar, SWT.PUSH);
      firstPageItem.setImage(ColorPalette.getImage(IconKey.FirstPage));
      firstPageItem.setToolTipText("Show first page of results");
      firstPageItem.setEnabled(false);
      // Four-pixel separator between buttons, kept in pageToolItems for recoloring.
      pageToolItems.add(DisplayDpi.addToolSeparator(pageToolBar, 4));

      prevPageItem = new ToolItem(pageToolBar, SWT.PUSH);
      prevPageItem.setImage(ColorPalette.getImage(IconKey.PrevPage));
      prevPageItem.setToolTipText("Show previous page of results");
      prevPageItem.setEnabled(false);
      pageToolItems.add(DisplayDpi.addToolSeparator(pageToolBar, 4));

      nextPageItem = new ToolItem(pageToolBar, SWT.PUSH);
      nextPageItem.setImage(ColorPalette.getImage(IconKey.NextPage));
      nextPageItem.setToolTipText("Show next page of results");
      nextPageItem.setEnabled(false);
   }

   /**
    * Default is a compact grid with zero columns; overriding lets a subclass place its own
    * controls.
    */
   protected void layoutTrailingComposite(Composite composite) {
      composite.setLayout(
            GridLayoutBuilder.createCompact()
                  .columns(0)
                  .build());
   }

   /**
    * Enables or disables the page size combo.
    *
    * @param enabled
    *       Whether the combo should be enabled or disabled.
    */
   public void setPageSizeEnabled(boolean enabled) {
      // Guarded because the box may already be disposed.
      if (!DisplayDpi.isDisposed(pageSizeCombo)) {
         pageSizeCombo.setEnabled(enabled);
      }
   }

   /**
    * Shows the next page.
    */
   protected void showNextPage() {
      // Moves by the number of documents actually shown, not by pageSize, and manually added
      // documents are not counted. Example: offset 0 with 50 listed, 2 of them added, moves to
      // offset 48.
      changePage(pageOffset + getShownDocumentCount(), pageSize);
   }

   /**
    * Shows the previous page.
    */
   protected void showPreviousPage() {
      // Already on the first page.
      if (pageOffset == 0) {
         return;
      }
      // Clamped at zero. Example: offset 30 with pageSize 50 goes to 0; offset 120 goes to 70.
      changePage(Math.max(0, pageOffset - pageSize), pageSize);
   }

   /**
    * Updates text inside the page size combo.
    *
    * @param size
    *       The latest page size value.
    */
   protected void setPageSizeText(int size) {
      // No disposal check, unlike setPageSize.
      pageSizeCombo.setText(Integer.toString(size));
   }

   /**
    * Applies the text given inside the combo box to the view. Checks if the
    * given value is a valid integer.
    */
   final void applyPageSizeText(boolean updateText) {
      // Unparsable text, including an empty box or a number too large for an int, falls back to
      // the connection's configured page size, or the global one without a connection. A value
      // below 1 becomes 1, and the box is rewritten only when updateText is true. Example: "abc"
      // with a connection set to 20 gives pageSize 20 and leaves "abc" in the box.
      int size;
      try {
         size = Integer.parseInt(pageSizeCombo.getText());
      } catch(NumberFormatException e) {
         if (getConnection() != null) {
            size = getConnection().getConfig()
                  .getPageSize();
         } else {
            size = AppSettings.getInstance()
                  .getPageSize();
         }
      }
      if (size < 1) {
         size = 1;
         if (updateText) {
            pageSizeCombo.setText("" + size);
         }
      }
      pageSize = size;
      updateTitle();
   }

   protected void createViewTypeControls() {
      viewTypeCombo = (Combo) TextFactory.READ_ONLY_COMBO.create(toolbarComposite);
      // Items follow the ViewType declaration order. selectViewType selects indices 0, 1 and 2 for
      // tree, table and JSON, while selectViewTypeCombo and getSelectedViewType use ordinals, so
      // these agree only while ViewType declares TREE, TABLE and JSON in that order.
      viewTypeCombo.setItems(
            Arrays.stream(ViewType.values())
                  .map(ViewType::getLabel).toArray(String[]::new));
      viewTypeCombo.select(0);
      viewTypeCombo.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RESULTS_VIEW_TYPE_BUTTON");
      // Stays disabled until updatePagingButtons or setControlsEnabled turns it on.
      viewTypeCombo.setEnabled(false);

      settingsToolBar = (ToolBar) TextFactory.FLAT_TOOLBAR.create(toolbarComposite);
      settingsToolBar.setLayoutData(
            GridDataBuilder.fill()
                  .align(SWT.CENTER, SWT.CENTER)
                  .span(1, 1)
                  .grab(false, true)
                  .build());

      settingsItem = new ToolItem(settingsToolBar, SWT.PUSH);
      settingsItem.setImage(ColorPalette.getImage(IconKey.CogWheel));

      viewTypeCombo.addSelectionListener(new ViewTypeSelectionAdapter(this));
      viewTypeCombo.setVisibleItemCount(ViewType.values().length);
      // One popup menu serves both the cog button and right-clicks on the toolbar; it is disposed
      // with the view.
      final Menu menu = new Menu(getShell(), SWT.POP_UP);
      addDisposeListener(e -> menu.dispose());
      DisplayDpi.setMenu(toolbarComposite, menu);

      // Groups are built in this order, each group after the first opened by a separator.
      createKeyOrderItems(menu);
      createAutoSizeItems(menu);
      createExportItems(menu);
      createColorItems(menu);

      menu.addMenuListener(new SettingsMenuListener(this));
      settingsItem.addSelectionListener(new SettingsItemSelectionAdapter(this, menu));

      // Enabled by updatePagingButtons once a page is shown.
      settingsItem.setEnabled(false);
   }

   /**
    * Call before switching: it compares the requested type with the one still shown and logs only
    * a real change.
    */
   public final void logViewTypeSwitch(ViewType viewType) {
      ViewType current = viewContainer.getViewType();
      if (current != viewType) {
         TelemetryLogger.INSTANCE.logSwitchedViewType(current, viewType);
      }
   }

   private void createKeyOrderItems(Menu menu) {
      // The default entry names the global key order, for example "Show keys in default order
      // (alphabetical)" when the global mode is Alphabetical.
      defaultKeyOrderItem = new ColorMenuItem(menu, SWT.RADIO);
      defaultKeyOrderItem.setText(
            "Show keys in default order (" + SortMode.getGlobal().name()
                  .toLowerCase(Locale.ROOT) + ")");
      alphabeticalKeyOrderItem = new ColorMenuItem(menu, SWT.RADIO);
      alphabeticalKeyOrderItem.setText("Show keys in alphabetical order");
      naturalKeyOrderItem = new ColorMenuItem(menu, SWT.RADIO);
      naturalKeyOrderItem.setText("Show keys in natural order");
      customKeyOrderItem = new ColorMenuItem(menu, SWT.RADIO);
      customKeyOrderItem.setText("Show keys in custom order");
      defaultKeyOrderItem.addSelectionListener(new DefaultKeyOrderSelectionAdapter(this));
      alphabeticalKeyOrderItem.addSelectionListener(new AlphabeticalKeyOrderSelectionAdapter(this));
      naturalKeyOrderItem.addSelectionListener(new NaturalSortSelectionAdapter(this));
      customKeyOrderItem.addSelectionListener(new CustomKeyOrderSelectionAdapter(this));
   }

   private void createAutoSizeItems(Menu menu) {
      // Separator ends the key-order radio group, so these three items form a separate group.
      new MenuItem(menu, SWT.SEPARATOR);
      noAutoSizeItem = new ColorMenuItem(menu, SWT.RADIO);
      noAutoSizeItem.setText("Do not auto-size columns");
      compactAutoSizeItem = new ColorMenuItem(menu, SWT.RADIO);
      compactAutoSizeItem.setText(
            "Auto-size columns (" + ViewMode.COMPACT.getDescription()
                  .toLowerCase() + ")");
      fullAutoSizeItem = new ColorMenuItem(menu, SWT.RADIO);
      fullAutoSizeItem.setText(
            "Auto-size columns (" + ViewMode.FULL_VALUES.getDescription()
                  .toLowerCase() + ")");

      // Preselects from the stored auto-size mode: full values first, then compact, otherwise
      // none.
      if (AppSettings.getInstance()
            .getAutoSizeMode()
            .isFullValues()) {
         fullAutoSizeItem.setSelection(true);
      } else if (AppSettings.getInstance()
            .getAutoSizeMode()
            .isCompact()) {
         compactAutoSizeItem.setSelection(true);
      } else {
         noAutoSizeItem.setSelection(true);
      }

      noAutoSizeItem.addSelectionListener(new NoAutoSizeSelectionAdapter(this));

      compactAutoSizeItem.addSelectionListener(new CompactAutoSizeSelectionAdapter(this));

      fullAutoSizeItem.addSelectionListener(new FullAutoSizeSelectionAdapter(this));
   }

   /**
    * Stores the mode globally and saves it before applying it to this view's table and relaying
    * the table out.
    */
   void setAutoSizeMode(ViewMode mode) {
      AppSettings.getInstance().setAutoSizeMode(mode);
      AppSettings.getInstance()
            .save();
      TableViewPanel table = viewContainer.getTableView();
      table.setAutoSizeMode(mode);
      table.relayout();
   }

   private void createExportItems(Menu menu) {
      new MenuItem(menu, SWT.SEPARATOR);
      jsonMongoshItem = new ColorMenuItem(menu, SWT.RADIO);
      jsonMongoshItem.setText(ExportFormat.JSON_MONGOSH.userFriendlyString);
      jsonMongoShellItem = new ColorMenuItem(menu, SWT.RADIO);
      jsonMongoShellItem.setText(ExportFormat.JSON_MONGO_SHELL.userFriendlyString);
      jsonSimpleMultilineItem = new ColorMenuItem(menu, SWT.RADIO);
      jsonSimpleMultilineItem.setText(ExportFormat.JSON_SIMPLE_MULTILINE.userFriendlyString);
      jsonMongoexportItem = new ColorMenuItem(menu, SWT.RADIO);
      jsonMongoexportItem.setText(ExportFormat.JSON_MONGOEXPORT.userFriendlyString);
      jsonPureMultilineItem = new ColorMenuItem(menu, SWT.RADIO);
      jsonPureMultilineItem.setText(ExportFormat.JSON_PURE_MULTILINE.value());

      // Preselects the stored format; any other stored format selects jsonMongoexportItem.
      ExportFormat format = AppSettings.getInstance()
            .getJsonFormat();
      if (format == ExportFormat.JSON_MONGO_SHELL) {
         jsonMongoShellItem.setSelection(true);
      } else if (format == ExportFormat.JSON_MONGOSH) {
         jsonMongoshItem.setSelection(true);
      } else if (format == ExportFormat.JSON_SIMPLE_MULTILINE) {
         jsonSimpleMultilineItem.setSelection(true);
      } else if (format == ExportFormat.JSON_PURE_MULTILINE) {
         jsonPureMultilineItem.setSelection(true);
      } else {
         jsonMongoexportItem.setSelection(true);
      }

      jsonMongoShellItem.addSelectionListener(new JsonMongoShellSelectionAdapter(this));
      jsonMongoshItem.addSelectionListener(new JsonMongoshSelectionAdapter(this));
      jsonSimpleMultilineItem.addSelectionListener(new JsonSimpleMultilineSelectionAdapter(this));
      jsonPureMultilineItem.addSelectionListener(new JsonPureMultilineSelectionAdapter(this));
      jsonMongoexportItem.addSelectionListener(new JsonMongoexportSelectionAdapter(this));
   }

   /**
    * The two data-type items get their labels from updateColorItemTexts at the end.
    */
   private void createColorItems(Menu menu) {
      new MenuItem(menu, SWT.SEPARATOR);
      dataTypeIconsItem = new ColorMenuItem(menu, SWT.PUSH);
      dataTypeIconsItem.setImage(ColorPalette.getImage(IconKey.DataType));
      dataTypeIconsItem.addSelectionListener(new DataTypeSelectionAdapter(this));
      dataTypeColorsItem = new ColorMenuItem(menu, SWT.PUSH);
      dataTypeColorsItem.setImage(ColorPalette.getImage(IconKey.ColorPicker));
      dataTypeColorsItem.addSelectionListener(new DataTypeColorsSelectionAdapter(this));
      ColorMenuItem colorSettingsItem = new ColorMenuItem(menu, SWT.PUSH);
      colorSettingsItem.setText("Open color settings");
      colorSettingsItem.addSelectionListener(new OpenEditorsSelectionAdapter(this));
      updateColorItemTexts();
   }

   /**
    * Labels depend on the active view: table reads AppSettings, tree reads ColorSettings, and JSON
    * reads only editor colors, so in JSON view the icons entry offers "Show". With no active view
    * both entries read "Show".
    */
   final void updateColorItemTexts() {
      boolean iconsShown = false;
      boolean colorsShown = false;
      if (isTableView()) {
         iconsShown = AppSettings.getInstance()
               .isTableTypeIconsShown();
         colorsShown = AppSettings.getInstance()
               .getTableColorSettings()
               .isEnabled();
      } else if (isTreeView()) {
         ColorSettings colorSettings = ColorSettings.getInstance();
         iconsShown = colorSettings.isTreeTypeIconsShown();
         colorsShown = colorSettings.getTreeColorSettings()
               .isEnabled();
      } else if (isJsonView()) {
         colorsShown = EditorColorSettings.getInstance()
               .getEditorColorSettings()
               .isEnabled();
      }
      dataTypeIconsItem.setText((iconsShown ? "Hide" : "Show") + " data type icons");
      dataTypeColorsItem.setText((colorsShown ? "Hide" : "Show") + " data type colors");
   }

   /**
    * Fixed indices 0, 1 and 2 must match ViewType's order in the combo; other values leave the
    * selection as it is.
    */
   protected void selectViewType(SettingsViewType viewType) {
      switch (viewType) {
         case TREE_VIEW:
            viewTypeCombo.select(0);
            break;
         case TABLE_VIEW:
            viewTypeCombo.select(1);
            break;
         case JSON_VIEW:
            viewTypeCombo.select(2);
            break;
         default:
            break;
      }
   }

   /**
    * Refused while an operation runs. The container's notification is off during the switch, the
    * combo follows, and the choice is saved globally only when persist is set and the view
    * actually changed; showTableView works the same way.
    */
   @Override
   public boolean showTreeView(boolean persist) {
      if (operationRunning) {
         return false;
      }
      boolean changed = !viewContainer.isTreeView();
      viewContainer.setNotifying(false);
      viewContainer.switchToTree();
      viewContainer.setNotifying(true);
      selectViewTypeCombo(ViewType.TREE);
      if (changed && persist) {
         AppSettings.getInstance()
               .setViewType(SettingsViewType.TREE_VIEW);
         AppSettings.getInstance()
               .save();
      }
      updateColorItemTexts();
      return true;
   }

   @Override
   public boolean showTableView(boolean persist) {
      if (operationRunning) {
         return false;
      }
      boolean changed = !viewContainer.isTableView();
      viewContainer.setNotifying(false);
      viewContainer.switchToTable();
      viewContainer.setNotifying(true);
      selectViewTypeCombo(ViewType.TABLE);
      if (changed && persist) {
         AppSettings.getInstance()
               .setViewType(SettingsViewType.TABLE_VIEW);
         AppSettings.getInstance()
               .save();
      }
      updateColorItemTexts();
      return true;
   }

   @Override
   public boolean showJsonView(boolean persist) {
      if (operationRunning) {
         return false;
      }
      boolean changed = !viewContainer.isJsonView();
      // Unlike the tree and table variants, this switch runs with notification left on.
      viewContainer.switchToJson();
      selectViewTypeCombo(ViewType.JSON);
      if (changed && persist) {
         AppSettings.getInstance()
               .setViewType(SettingsViewType.JSON_VIEW);
         AppSettings.getInstance()
               .save();
      }
      updateColorItemTexts();
      return true;
   }

   /**
    * Before the container exists, answers from the stored view type; isTableView and isJsonView do
    * the same.
    */
   public boolean isTreeView() {
      if (viewContainer != null) {
         return viewContainer.isTreeView();
      } else {
         return AppSettings.getInstance()
               .getViewType() == SettingsViewType.TREE_VIEW;
      }
   }

   public boolean isTableView() {
      if (viewContainer != null) {
         return viewContainer.isTableView();
      } else {
         return AppSettings.getInstance()
               .getViewType() == SettingsViewType.TABLE_VIEW;
      }
   }

   /**
    * Without a container a view counts as available.
    */
   public boolean isViewAvailable() {
      if (viewContainer != null) {
         return viewContainer.isViewAvailable();
      } else {
         return true;
      }
   }

   public boolean isJsonView() {
      if (viewContainer != null) {
         return viewContainer.isJsonView();
      } else {
         return AppSettings.getInstance()
               .getViewType() == SettingsViewType.JSON_VIEW;
      }
   }

   /**
    * Asks in tree, table, JSON order and falls back to the stored setting.
    */
   public SettingsViewType getCurrentViewType() {
      if (isTreeView()) {
         return SettingsViewType.TREE_VIEW;
      } else if (isTableView()) {
         return SettingsViewType.TABLE_VIEW;
      } else if (isJsonView()) {
         return SettingsViewType.JSON_VIEW;
      } else {
         return AppSettings.getInstance()
               .getViewType();
      }
   }

   public void setPagingEnabled(boolean enabled) {
      if (!DisplayDpi.isDisposed(firstPageItem)) {
         // Enabling does not turn on first or previous on the first page, nor next on the last
         // page; disabling turns them all off.
         firstPageItem.setEnabled(enabled && pageOffset > 0);
      }
      if (!DisplayDpi.isDisposed(prevPageItem)) {
         prevPageItem.setEnabled(enabled && pageOffset > 0);
      }
      if (!DisplayDpi.isDisposed(nextPageItem)) {
         nextPageItem.setEnabled(enabled && !isLastPage());
      }
      if (!DisplayDpi.isDisposed(pageSizeCombo)) {
         pageSizeCombo.setEnabled(enabled);
      }
      if (!DisplayDpi.isDisposed(progressControl)) {
         progressControl.setEnabled(enabled);
      }
   }

   /**
    * Checks whether the last page was already reached.
    */
   protected boolean isLastPage() {
      // Last page when the final shown index reaches the cache's last index, unless the result was
      // cut short. Example: offset 100, 50 shown, last index 149 gives 100 + 50 - 1 = 149, so
      // last; with a partial result next stays available.
      boolean lastPage = pageOffset + getShownDocumentCount() - 1 >= pagination.getLastIndex();
      if (currentResult != null) {
         lastPage = lastPage && !currentResult.isPartial();
      }
      return lastPage;
   }

   /**
    * Returns whether the result returned as much as was requested.
    *
    * @return Whether the result returned as much as was requested.
    */
   protected boolean isFullResult() {
      // Complete as reported by the result; false with no result.
      return currentResult != null && currentResult.isComplete();
   }

   /**
    * In this class a page request is served from the pagination cache.
    */
   public void loadPage(int skip, int limit) {
      displayPage(skip, limit);
   }

   /**
    * Empty here, so refresh has no effect until a subclass overrides it.
    */
   public void reloadPage(int skip, int limit) {
   }

   /**
    * Clears the view's content and data.
    */
   protected void clearResults() {
      // Empties the cache and the added list before releasing the result.
      pagination.clear();
      addedDocuments.clear();
      releaseResult();
   }

   /**
    * Registers several listeners for interaction with the views.
    */
   protected void registerViewListeners() {
      // Attaches selection listeners to tree and table and a menu listener to the JSON view's
      // context menu.
      viewContainer.getTreeView()
            .addListener(new TreeSelectionAdapter(this));
      viewContainer.getTableView()
            .addListener(new TableSelectionAdapter(this));
      viewContainer.getJsonView()
            .getContextMenu()
            .addMenuListener(new ContextMenuListener(this));
   }

   /**
    * Default flags: only showsProgress is true.
    */
   protected void createDefaultStatusBar(Composite parent) {
      createStatusBar(parent, false, false, true, false);
   }

   protected void createStatusBar(
         Composite parent,
         boolean triggersCopy,
         boolean triggersPaste,
         boolean showsProgress,
         boolean showsConfigWheel) {
      // If status composite is already created destroy it to avoid duplicate status panels.
      if (statusComposite != null) {
         // Disposes an earlier status row so a second call does not stack two.
         statusComposite.dispose();
      }

      // Five columns to start; createProgressControl adds three more for its spacer, widget and
      // spacer.
      statusComposite = DisplayDpi.createStatusComposite(parent, 5, triggersCopy, triggersPaste, showsProgress, showsConfigWheel);
      cancelToolBar = (ToolBar) TextFactory.FLAT_TOOLBAR.create(statusComposite);
      cancelToolBar.setLayoutData(
            GridDataBuilder.fill()
                  .align(SWT.BEGINNING, SWT.CENTER)
                  .grab(false, false)
                  .build());
      ToolItem item = new ToolItem(cancelToolBar, SWT.PUSH);
      item.setImage(cancelImage);
      // Hidden until showStatusNow reveals it.
      cancelToolBar.setVisible(false);
      item.addSelectionListener(new CancelSelectionAdapter(this));

      progressComposite = new Composite(statusComposite, SWT.NONE);
      progressComposite.setLayoutData(
            GridDataBuilder.fill()
                  .align(SWT.FILL, SWT.CENTER)
                  .span(1, 1)
                  .grab(false, false)
                  .build());
      progressComposite.setLayout(
            GridLayoutBuilder.create()
                  .columns(1)
                  .equalWidth(false)
                  .margins(0, 0)
                  .spacing(0, 0)
                  .extendedMargins(0, 0, 0, 0)
                  .build());

      statusLabel = new Label(statusComposite, SWT.NONE);
      statusLabel.setLayoutData(
            GridDataBuilder.fill()
                  .align(SWT.FILL, SWT.CENTER)
                  .span(1, 1)
                  .grab(true, false)
                  .build());
      // The progress widget exists only when a subclass asks for it.
      if (hasProgressControl()) {
         createProgressControl();
      }

      // The elapsed timer is added last, after any progress widget.
      elapsedTimer = new ElapsedTimer(statusComposite, SWT.NONE).build();
   }

   /**
    * Grows the status grid by three columns, then adds spacer, widget and spacer in that order,
    * ahead of the elapsed timer that createStatusBar adds afterwards. The widget starts disabled.
    */
   private void createProgressControl() {
      ((GridLayout) statusComposite.getLayout()).numColumns += 3;
      // Add some more space between the label and the push button
      DisplayDpi.createSpacer(
            statusComposite,
            GridDataBuilder.swtDefaults()
                  .hint(8, 16)
                  .align(SWT.CENTER, SWT.CENTER)
                  .grab(false, false)
                  .build());
      progressControl = new ProgressWidget(statusComposite, SWT.NONE, new CancelRequestHandler(this));
      progressControl.setLayoutData(
            GridDataBuilder.swtDefaults()
                  .align(SWT.FILL, SWT.CENTER)
                  .grab(false, false)
                  .build());
      progressControl.setLayout(SimpleGridLayouts.create(1));
      progressControl.setEnabled(false);
      // ... and then some more padding on the right
      DisplayDpi.createSpacer(
            statusComposite,
            GridDataBuilder.swtDefaults()
                  .hint(8, 16)
                  .align(SWT.CENTER, SWT.CENTER)
                  .grab(false, false)
                  .build());
   }

   /**
    * Override to return true to get the progress widget in the status bar.
    */
   protected boolean hasProgressControl() {
      return false;
   }

   /**
    * Creates the task that counts the documents; returns {@code null} by default.
    */
   protected ResultSet createCountTask(boolean showDialog, final Callback callback) throws Exception {
      // Without an override countDocuments gets no task to track.
      return null;
   }

   /**
    * Starts a count unless busy. The callback ignores a disposed view and any task that is no
    * longer current, then leaves the busy state and either shows the count in a dialog or passes
    * it to the progress widget as its total; on failure it logs, reports and clears the widget.
    */
   protected void countDocuments(boolean showDialog) {
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }
      try {
         Callback callback = (task, count, throwable) -> {
            if (isDisposed()) {
               return;
            }
            // A task superseded or cancelled meanwhile leaves the view untouched.
            if (!task.equals(getCurrentTask())) {
               Logger.debug("Discarding cancelled count result for " + task);
               return;
            }
            stopBusy();
            if (throwable == null) {
               if (showDialog) {
                  showDocumentCount((Long) count);
               } else {
                  updateProgress(((Long) count).longValue());
               }
            } else {
               Logger.warn((Throwable) throwable);
               showErrorAsync("Document Count", "Couldn't determine document count", (Throwable) throwable);
               clearProgressControl();
            }
         };
         // A count for the dialog must not replace lastQuery when it ends; a background count may.
         keepLastQuery = !showDialog;
         setCurrentTask(createCountTask(showDialog, callback));

      } catch(Exception e) {
         showException(e);
         return;
      }

      // Shown at once and blocking, without the delay.
      showStatusDelayed("Counting documents", true, false);

      // Set after showStatusDelayed, which resets cancelOnClose to false.
      cancelOnClose = true;
      pendingAction = true;
   }

   /**
    * Clears the widget and relays out the status row; skipped when no widget exists.
    */
   protected void clearProgressControl() {
      if (!DisplayDpi.isDisposed(progressControl)) {
         progressControl.clear();
         statusComposite.layout(true, true);
      }
   }

   protected void updateProgress(long progress) {
      if (!DisplayDpi.isDisposed(progressControl)) {
         progressControl.setTotal(progress);
         statusComposite.layout(true, true);
      }
   }

   /**
    * Hook for subclasses.
    */
   protected void onStatusCleared() {
   }

   /**
    * With a job manager, builds a job that forwards messages to onMessage and lists the subtasks,
    * stores it as activeJob and returns it as the observer; without one, the view itself observes.
    */
   private JobObserver createJob(
         JobObserver observer,
         Function onMessage,
         String name, String... subTasks) {
      if (jobManager != null) {
         activeJob = jobManager.newJob().observer(observer).onMessage(onMessage)
               .name(name)
               .flag(JobFlags.ADD_PROGRESS_AT_END)
               .details(subTasks)
               .build();
         return activeJob;
      }
      return this;
   }

   @Override
   public void onProgressUpdate(final long progress, final long max) {
      // Runs on the UI thread and does nothing once disposed, when no operation is running, or
      // without a live bar. Zero progress swaps in an indeterminate bar with "Waiting for
      // database..."; other values swap back to a determinate bar and show statusMessage followed
      // by the formatted progress.
      DisplayDpi.runOnUiThread(() -> {
         if (isDisposed()) {
            return;
         }
         if (!operationRunning) {
            return;
         }
         if (progressBar != null && !progressBar.isDisposed()) {
            // Percentage from ProgressMath, set before any swap, so a replacement bar starts at
            // its default selection.
            progressBar.setSelection(ProgressMath.percent(progress, max));
            if (progress == 0L) {
               statusLabel.setText("Waiting for database...");
               // Style bits cannot change after creation, so the bar is rebuilt when the mode
               // changes and the composite relaid out.
               if ((progressBar.getStyle() & SWT.INDETERMINATE) == 0) {
                  progressBar.dispose();
                  progressBar = new ProgressBar(progressComposite, SWT.HORIZONTAL | SWT.INDETERMINATE);
                  progressBar.setLayoutData(
                        GridDataBuilder.fill()
                              .align(SWT.FILL, SWT.FILL)
                              .span(1, 1)
                              .grab(true, false)
                              .build());
                  progressComposite.layout(true);
               }
            } else {
               if ((progressBar.getStyle() & SWT.INDETERMINATE) != 0) {
                  progressBar.dispose();
                  progressBar = new ProgressBar(progressComposite, SWT.HORIZONTAL);
                  progressBar.setLayoutData(
                        GridDataBuilder.fill()
                              .align(SWT.FILL, SWT.FILL)
                              .span(1, 1)
                              .grab(true, false)
                              .build());
                  progressComposite.layout(true);
               }
               statusLabel.setText(
                     String.format(
                           "%s %s",
                           statusMessage,
                           progressFormatter.format(progress, max)));
            }
         }
      });
   }

   /**
    * Blocking status shown after the delay.
    */
   protected void showStatus(String text) {
      showProgressStatus(text, true);
   }

   /**
    * Always delayed; blocking selects an indeterminate bar.
    */
   protected void showProgressStatus(String text, boolean blocking) {
      showStatusDelayed(text, blocking, true);
   }

   /**
    * Configures the ResultsView to a "busy" state where all main UI elements are disabled.
    * If delayed, the status is shown after 500 ms unless the task has completed in the meantime,
    * so that the status does not flash for short tasks.
    */
   public void showStatusDelayed(String text, boolean blocking, boolean delayed) {
      // Puts the view into the busy state at once and shows the status either now or 500 ms later.
      if (DisplayDpi.isDisposed(this)) {
         return;
      }
      // Stops a still-sleeping earlier request so only the newest can show.
      if (delayedStatusThread != null) {
         delayedStatusThread.interrupt();
      }
      // Controls go off immediately, even when the status itself is delayed.
      disableControls();
      Display display = getDisplay();
      // The new generation invalidates any earlier pending showStatusNow.
      int generation = ++statusGeneration;
      statusMessage = text;
      // Reset here, so callers wanting cancellation on close set it after this call.
      cancelOnClose = false;
      operationRunning = true;
      statusShown = false;
      if (delayed) {
         Runnable runnable = () -> {
            try {
               // Short tasks end within this wait, and stopBusy then keeps the status from
               // flashing up.
               Thread.sleep(500L);
            } catch(InterruptedException e) {
               return;
            }
            // The execution reached this point before the interrupt of the main thread could
            // catch up.
            // Thus, we need to stop the execution here.
            if (Thread.currentThread().isInterrupted()) {
               return;
            }
            // Back on the UI thread; showStatusNow compares the generation before touching
            // widgets.
            display.asyncExec(() -> showStatusNow(generation, blocking));
         };
         delayedStatusThread = new NamedThread(runnable, "DelayedStatusPresenter " + generation);
         delayedStatusThread.start();
      } else {
         // Immediate path, with no sleeper to interrupt later.
         delayedStatusThread = null;
         showStatusNow(generation, blocking);
      }
   }

   /**
    * Shows the status prepared by {@link #showStatusDelayed(String, boolean, boolean)} unless a newer status was requested.
    */
   protected void showStatusNow(int generation, boolean blocking) {
      // Ignored when disposed or superseded. Otherwise replaces any bar with a fresh one,
      // indeterminate when blocking, gives the progress area a DPI-scaled width of 250, and makes
      // the cancel button visible.
      if (isDisposed()) {
         return;
      }
      if (statusGeneration == generation) {
         if (progressBar != null && !progressBar.isDisposed()) {
            progressBar.dispose();
         }
         statusLabel.setText(statusMessage);
         GridData layoutData;
         layoutData = (GridData) progressComposite.getLayoutData();
         // stopBusy sets this hint back to 0 to collapse the area.
         layoutData.widthHint = DisplayDpi.scale(250);
         progressComposite.setLayoutData(layoutData);
         progressComposite.setVisible(true);
         int style = SWT.HORIZONTAL;
         if (blocking) {
            style |= SWT.INDETERMINATE;
         }
         progressBar = new ProgressBar(progressComposite, style);
         progressBar.setLayoutData(
               GridDataBuilder.fill()
                     .align(SWT.FILL, SWT.FILL)
                     .span(1, 1)
                     .grab(true, false)
                     .build());
         layoutData = (GridData) cancelToolBar.getLayoutData();
         layoutData.widthHint = SWT.DEFAULT;
         cancelToolBar.setLayoutData(layoutData);
         cancelToolBar.setVisible(true);
         statusComposite.layout(true);
      }
   }

   @Override
   public String getDatabaseName() {
      return databaseName;
   }

   /**
    * The title depends on the namespace, so it is refreshed here; setCollectionName does the same.
    */
   public void setDatabaseName(String databaseName) {
      this.databaseName = databaseName;
      updateTitle();
   }

   @Override
   public String getCollectionName() {
      return collectionName;
   }

   public void setCollectionName(String collectionName) {
      this.collectionName = collectionName;
      updateTitle();
   }

   /**
    * Sets the number of documents to show per page.
    *
    * @param pageSize
    *       Number of documents to show.
    */
   public void setPageSize(int pageSize) {
      // Updates the field and the box but neither reloads nor retitles.
      this.pageSize = pageSize;
      if (!DisplayDpi.isDisposed(pageSizeCombo)) {
         pageSizeCombo.setText("" + pageSize);
      }
   }

   /**
    * @return Returns the number of documents to show per page.
    */
   public int getPageSize() {
      return pageSize;
   }

   /**
    * While busy the menu is built from a SelectionState made from this view instead of the
    * container's live selection; getSelectionState follows the same rule.
    */
   public void fillContextMenu(Menu menu) {
      SelectionState state = new SelectionState(this);
      if (!operationRunning) {
         state = viewContainer.getSelectionState();
      }
      buildContextMenu(menu, state);
   }

   public SelectionState getSelectionState() {
      SelectionState state = new SelectionState(this);
      if (!operationRunning) {
         state = viewContainer.getSelectionState();
      }
      return state;
   }

   /**
    * JSON view copies the editor's text selection itself; otherwise a single field or several
    * items are formatted by documentActions and put on the clipboard. With an empty
    * multi-selection nothing is copied.
    */
   @Override
   public void copySelection(CopyMode mode) {
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }

      SelectionState state = getSelectionState();
      String textToCopy = null;

      if (isJsonView()) {
         viewContainer.getJsonView().getEditor().copySelection();
      } else if (state.isSingleFieldSelected()) {
         DocumentField field = viewContainer.getSelectedField();
         textToCopy = documentActions.copyField(field, mode);
      } else if (state.isMultipleItemsSelected()) {
         List list = viewContainer.getSelectedFields();
         if (list == null || list.size() < 1) {
            return;
         }
         textToCopy = documentActions.copyFields(list);
      }

      if (textToCopy != null) {
         try {
            ClipboardUtils.copyText(textToCopy);
         } catch(Exception e) {
            // The failure text includes the exception message and is logged before the dialog.
            String errorText = "Failed to copy selection to clipboard:\n\n" + e.getMessage();
            Logger.error(errorText);
            MessageDialogs.ask(getShell(), "Copy Selection", errorText);
         }
      }
   }

   /**
    * Copies the selected documents as JSON through a transfer job into a clipboard sink. The job
    * becomes the current task with a non-blocking status, and cancelOnClose is set afterwards
    * because showProgressStatus clears it.
    */
   @Override
   public void copyDocuments() {
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }
      SelectionState state = getSelectionState();
      if (state.isSingleDocumentSelected() || state.isMultipleDocumentsSelected()) {
         List list = viewContainer.getSelectedFields();
         if (list == null || list.size() < 1) {
            return;
         }
         ExportTarget target = new ExportTarget(
               new JsonWriterFactory(
                     new FormatOptions()),
               new ClipboardSink(getShell()));
         // The converted documents go into a new list owned by the job.
         DocumentSource source = new DocumentSource(new ArrayList(DocumentActions.toDocuments(list)));
         TransferJob job = new TransferJob("Selected documents", source, target);
         setCurrentTask(documentCopier.copy(job, this, false));
         showProgressStatus("Copying documents to clipboard", false);
         cancelOnClose = true;
      }
   }

   /**
    * Feature check first, then busy check; only table selections of whole documents are copied, by
    * the table itself, with withoutHeaders handed over unchanged.
    */
   final void copyAsCsv(boolean withoutHeaders) {
      if (!AppEnvironment.checkFeature(getShell(), AppFeature.COPY_DOCUMENT_AS_CSV)) {
         return;
      }
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }
      SelectionState state = getSelectionState();
      if (state.isSingleTableDocumentSelected() || state.isMultipleTableDocumentsSelected()) {
         TableViewPanel table = viewContainer.getTableView();
         if (!DisplayDpi.isDisposed(table)) {
            // Without a table control nothing happens.
            Optional optional = table.getTable();
            if (optional.isEmpty()) {
               return;
            }

            try {
               ((ResultTable) optional.get()).copyAsCsv(withoutHeaders);
            } catch(Exception e) {
               MessageDialogs.showErrorDetails(getShell(), "Copy Documents To Clipboard as CSV", "Copying operation failed", e);
               Logger.error(e);
            }
         }
      }
   }

   /**
    * Same steps as copyAsCsv, calling the table's copyForExcel.
    */
   final void copyForExcel(boolean withoutHeaders) {
      if (!AppEnvironment.checkFeature(getShell(), AppFeature.COPY_DOCUMENT_FOR_EXCEL)) {
         return;
      }
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }
      SelectionState state = getSelectionState();
      if (state.isSingleTableDocumentSelected() || state.isMultipleTableDocumentsSelected()) {
         TableViewPanel table = viewContainer.getTableView();
         if (!DisplayDpi.isDisposed(table)) {
            Optional optional = table.getTable();
            if (optional.isEmpty()) {
               return;
            }

            try {
               ((ResultTable) optional.get()).copyForExcel(withoutHeaders);
            } catch(Exception e) {
               MessageDialogs.showErrorDetails(getShell(), "Copy Documents To Clipboard for Excel", "Copying operation failed", e);
               Logger.error(e);
            }
         }
      }
   }

   /**
    * Returns true when the action must stop, after an error naming the action; false lets it
    * proceed.
    */
   public boolean checkReadOnly(String action) {
      if (isReadOnly()) {
         MessageDialogs.showError(getShell(), "Read-Only Lock", String.format("Read-only lock has been enabled, %s is not allowed.", action));
         return true;
      }
      return false;
   }

   /**
    * JSON view pastes text into the editor; other views import documents.
    */
   public void paste() {
      if (checkReadOnly("pasting documents")) {
         return;
      }
      if (isJsonView()) {
         viewContainer.getJsonView().getEditor().paste();
      } else {
         pasteDocuments();
      }
   }

   @Override
   public void pasteDocuments() {
      if (checkReadOnly("pasting documents")) {
         return;
      }
      // Fixed choice: shell-style JSON with the INSERT_WITH_NEW_ID_ON_CLASH strategy.
      importFromClipboard(ExportFormat.JSON_MONGO_SHELL, ExportStrategy.INSERT_WITH_NEW_ID_ON_CLASH);
   }

   /**
    * Busy check and a confirmation come before the clipboard is read. Only a JSON format with
    * clipboard text starts an import; anything else is reported as an error.
    */
   public void importFromClipboard(ExportFormat format, ExportStrategy strategy) {
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }

      if (!MessageDialogs.ask(getShell(), "Paste Documents", "Import documents from clipboard?")) {
         return;
      }

      ClipboardContent content = ClipboardContent.read(getDisplay());

      if (content.getText() != null && format.isJson) {
         // Job messages appear as notifications asking for a refresh, since imported documents are
         // not added to the shown page.
         JobObserver observer = createJob(
               this,
               (Function<String, Void>) s -> {
                  DisplayDpi.runOnUiThreadLater(() -> NotificationHub.INSTANCE.show(getShell(), NotificationType.INFO,
                        s + " Please refresh to update the view."));
                  return null;
               },
               "Import Documents",
               new String[] {
                     String.format("Target: %s.%s @ %s", databaseName, collectionName, getConnection().getConfig()
                           .toShortString()),
                     "Source: clipboard" });

         // Import targets the current database and collection.
         TransferJob job = ImportJobs.create(content, getConnection(), databaseName, collectionName, strategy);

         final ResultSet task = documentCopier.start(job, observer);
         setCurrentTask(task);
         // The observer is told the task as well, since it can be a separate job object.
         observer.setCurrentTask(task);
         showProgressStatus("Importing documents from clipboard", false);
         // Set after the status call, which resets it.
         cancelOnClose = true;
         return;
      }
      reportError("Import Documents", new Exception("Clipboard doesn't contain JSON text"));
   }

   /**
    * True when nothing is selected or the selected document has an _id field; context entries that
    * need an id use this.
    */
   public boolean hasDocumentId() {
      boolean hasId = true;
      Document2 document = viewContainer.getSelectedDocument();
      if (document != null) {
         hasId = document.getIdField() != null;
      }

      return hasId;
   }

   public void addField() {
      if (!AppEnvironment.hasFeature(AppFeature.ADD_FIELD)) {
         return;
      }
      if (checkReadOnly("document modification")) {
         return;
      }
      // Table view adds an array element in the selected column; other views add to the selected
      // field's object or array.
      if (viewContainer.isTableView()) {
         addElementToColumn();
      } else {
         addFieldToSelection();
      }
   }

   @Override
   public void revealField(DocumentField field) {
      viewContainer.reveal(field);
   }

   /**
    * Fills the context menu for the current selection.
    */
   protected void buildContextMenu(Menu menu, SelectionState state) {
      // Builds from the selection: field and document submenus at the top, then copy, paste,
      // expand, reference, stepping, search, query builder, refresh and bulk entries. Entries that
      // need an _id are disabled when the selected document has none, and a submenu with no usable
      // entries is greyed.
      boolean hasId = hasDocumentId();

      // Position for the next top submenu; the separator after them is inserted here too.
      int index = 0;

      // Field Menu.
      if (!state.isMultipleSelection() || isTreeView()) {
         // The field submenu appears for a single selection, or in tree view for any selection.
         boolean flag = false;
         MappingTable submenu = DisplayDpi.createSubmenuAt(menu, state.isArrayElementSelected() ? "Array Element" : "Field",
               ColorPalette.getImage(IconKey.Field), Integer.valueOf(index));
         index++;
         if (AppEnvironment.isFeatureEnabled(AppFeature.EDIT_VALUE_TYPE)) {
            if (state.canEditValue()) {
               MenuItem item = new ColorMenuItem(submenu.menu, SWT.PUSH);
               item.setText("Edit Value / Type...");
               item.setEnabled(hasId);
               Shortcuts.assign(item, ShortcutAction.MAIN_MENU_DOCUMENT_EDIT_VALUE);
               item.setImage(ColorPalette.getImage(IconKey.FieldEdit));
               item.addSelectionListener(new EditValueFieldSelectionAdapter(this));
               flag = true;
            } else if (state.canEditElementValue()) {
               MenuItem item = new ColorMenuItem(submenu.menu, SWT.PUSH);
               item.setText("Edit Value / Type...");
               item.setEnabled(hasId);
               Shortcuts.assign(item, ShortcutAction.MAIN_MENU_DOCUMENT_EDIT_VALUE);
               item.setImage(ColorPalette.getImage(IconKey.FieldEdit));
               item.addSelectionListener(new EditValueElementSelectionAdapter(this));
               flag = true;
            }
         }
         if (AppEnvironment.isFeatureEnabled(AppFeature.REMOVE_FIELD)) {
            if (state.canRemoveField()) {
               MenuItem item = new ColorMenuItem(submenu.menu, SWT.PUSH);
               item.setText("Remove Field...");
               Shortcuts.assign(item, ShortcutAction.MAIN_MENU_DOCUMENT_REMOVE_FIELD);
               item.setEnabled(hasId);
               item.setImage(blankImage);
               item.addSelectionListener(new RemoveFieldSelectionAdapter(this));
               flag = true;
            } else if (state.isMultipleSelection()) {
               MenuItem item = new ColorMenuItem(submenu.menu, SWT.PUSH);
               item.setText("Remove Fields...");
               item.setEnabled(hasId);
               item.setImage(blankImage);
               item.addSelectionListener(new RemoveFieldsSelectionAdapter(this));
               flag = true;
            } else if (state.canRemoveElement()) {
               MenuItem item = new ColorMenuItem(submenu.menu, SWT.PUSH);
               item.setText("Remove Element...");
               Shortcuts.assign(item, ShortcutAction.MAIN_MENU_DOCUMENT_REMOVE_FIELD);
               item.setEnabled(hasId);
               item.setImage(blankImage);
               item.addSelectionListener(new RemoveElementSelectionAdapter(this));
            }
         }
         if (AppEnvironment.isFeatureEnabled(AppFeature.RENAME_FIELD) && state.canRenameField()) {
            MenuItem item = new ColorMenuItem(submenu.menu, SWT.PUSH);
            item.setText("Rename Field...");
            item.setEnabled(hasId);
            Shortcuts.assign(item, ShortcutAction.MAIN_MENU_DOCUMENT_RENAME_FIELD);
            item.setImage(blankImage);
            item.addSelectionListener(new ActionSelectionAdapter2(this));
            flag = true;
         }
         if (AppEnvironment.isFeatureEnabled(AppFeature.ADD_FIELD)) {
            if (state.isArrayElementSelected()) {
               MenuItem item = new ColorMenuItem(submenu.menu, SWT.PUSH);
               item.setText("Add Element...");
               item.setEnabled(hasId);
               Shortcuts.assign(item, ShortcutAction.MAIN_MENU_DOCUMENT_ADD_FIELD);
               item.setImage(ColorPalette.getImage(IconKey.FieldAdd));
               item.addSelectionListener(new AddElementSelectionAdapter(this));
               flag = true;
            } else if (state.canAddField()) {
               MenuItem item = new ColorMenuItem(submenu.menu, SWT.PUSH);
               item.setText("Add Field/Value...");
               item.setEnabled(hasId);
               Shortcuts.assign(item, ShortcutAction.MAIN_MENU_DOCUMENT_ADD_FIELD);
               item.setImage(ColorPalette.getImage(IconKey.FieldAdd));
               item.addSelectionListener(new ShowSelectionListener(this));
               flag = true;
            } else if (state.canAddColumn()) {
               MenuItem item = new ColorMenuItem(submenu.menu, SWT.PUSH);
               item.setText("Add Field (Column)...");
               item.setEnabled(hasId);
               Shortcuts.assign(item, ShortcutAction.MAIN_MENU_DOCUMENT_ADD_FIELD);
               item.setImage(ColorPalette.getImage(IconKey.FieldAdd));
               item.addSelectionListener(new AddColumnSelectionAdapter(this));
               flag = true;
            }
         }
         if (state.isBinaryField()) {
            ColorMenuItem.create("Save to File...", submenu.menu, (Listener) event -> saveBinaryToFile());
            ColorMenuItem.create("Load from File...", submenu.menu, (Listener) event -> loadBinaryFromFile());
            flag = true;
         }

         // No entry was added, so the submenu is greyed.
         if (!flag) {
            submenu.item.setEnabled(false);
         }
      }

      // Document Menu.
      {
         boolean flag = false;
         MappingTable submenu = DisplayDpi.createSubmenuAt(menu, "Document", ColorPalette.getImage(IconKey.Document),
               Integer.valueOf(index));
         index++;
         if (state.canInsertDocument()) {
            MenuItem item = new ColorMenuItem(submenu.menu, SWT.PUSH);
            item.setText("Insert Document...");
            Shortcuts.assign(item, ShortcutAction.MAIN_MENU_COLLECTION_INSERT_DOCUMENT);
            item.setImage(ColorPalette.getImage(IconKey.DocumentAdd));
            item.setEnabled(hasId);
            item.addSelectionListener(new InsertDocumentSelectionAdapter(this));
            flag = true;
         }

         if (state.canDeleteDocument()) {
            MenuItem item = new ColorMenuItem(submenu.menu, SWT.PUSH);
            item.setText("Delete Document...");
            Shortcuts.assign(item, ShortcutAction.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT);
            item.setEnabled(hasId);
            item.setImage(blankImage);
            item.addSelectionListener(new DeleteDocumentSelectionAdapter(this));
            flag = true;
         } else if (state.isMultipleSelection()) {
            MenuItem item = new ColorMenuItem(submenu.menu, SWT.PUSH);
            item.setText("Delete Selected Documents...");
            Shortcuts.assign(item, ShortcutAction.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS);
            item.setEnabled(hasId);
            item.setImage(blankImage);
            item.addSelectionListener(new DeleteSelectedDocumentsSelectionAdapter(this));
            flag = true;
         }

         if (state.canViewDocument()) {
            MenuItem item = new ColorMenuItem(submenu.menu, SWT.PUSH);
            item.setText("View Document (JSON)...");
            Shortcuts.assign(item, ShortcutAction.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
            item.setImage(ColorPalette.getImage(IconKey.DocumentView));
            item.addSelectionListener(new ViewDocumentSelectionAdapter(this));
            flag = true;
         }
         if (state.canEditDocument()) {
            MenuItem item = new ColorMenuItem(submenu.menu, SWT.PUSH);
            item.setText("Edit Document (JSON)...");
            Shortcuts.assign(item, ShortcutAction.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);
            item.setEnabled(hasId);
            item.setImage(ColorPalette.getImage(IconKey.DocumentEdit));
            item.addSelectionListener(new EditDocumentSelectionAdapter(this));
            flag = true;
         }
         if (!flag) {
            submenu.item.setEnabled(false);
         }

      }

      // The document submenu is always inserted, so index is 1 or 2 here and the separator always
      // follows the submenus.
      if (index > 0) {
         new MenuItem(menu, SWT.SEPARATOR, index);
         index++;
      }

      // text-selection-specific entry, should go on top
      if (viewContainer.isJsonView()) {
         viewContainer.getJsonView().getEditor().addTopMenuItems(menu);
      }

      // Copy.
      boolean textItemAdded = false;
      // Stays enabled only if at least one copy entry is added.
      MappingTable copyMenu = DisplayDpi.createSubmenu(menu, "Copy", copyImage);
      // Text-selection copying is offered only in JSON view and where text selection is supported.
      if (viewContainer.isJsonView() && !ConnectionUtils.isTextSelectionUnsupported()) {
         viewContainer.getJsonView().getEditor().addCopyTextItem(copyMenu.menu, "&Copy Text Selection");
         textItemAdded = true;
      }
      // Reports whether value entries were added, so a separator is placed only between two
      // groups.
      boolean hasCopyItems = CopyMenuHelper.addCopyValueItems(this, copyMenu.menu, state, textItemAdded);
      // Single document, several documents and several mixed items are exclusive branches.
      if (state.isSingleDocumentSelected()) {
         CopyMenuHelper.addSeparatorIf(copyMenu.menu, hasCopyItems);
         MenuItem item = new ColorMenuItem(copyMenu.menu, SWT.PUSH);
         item.setText("Copy Document");
         Shortcuts.assign(item, ShortcutAction.MAIN_MENU_EDIT_COPY_DOCUMENT);
         item.addSelectionListener(new CopyDocumentSelectionAdapter(this));
         hasCopyItems = true;
      } else if (state.isMultipleDocumentsSelected()) {
         CopyMenuHelper.addSeparatorIf(copyMenu.menu, hasCopyItems);
         MenuItem item = new ColorMenuItem(copyMenu.menu, SWT.PUSH);
         item.setText("Copy Selected Documents");
         Shortcuts.assign(item, ShortcutAction.MAIN_MENU_EDIT_COPY_DOCUMENT);
         item.addSelectionListener(new CopySelectedDocumentsSelectionAdapter(this));
         hasCopyItems = true;
      } else if (state.isMultipleItemsSelected()) {
         MenuItem item = new ColorMenuItem(copyMenu.menu, SWT.PUSH);
         item.setText("Copy Selected Items");
         Shortcuts.assign(item, ShortcutAction.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
         item.addSelectionListener(new CopySelectedItemsSelectionAdapter(this));

         MenuItem pItem = new ColorMenuItem(copyMenu.menu, SWT.PUSH);
         pItem.setText("Copy Selected Documents");
         Shortcuts.assign(pItem, ShortcutAction.MAIN_MENU_EDIT_COPY_DOCUMENT);
         pItem.addSelectionListener(new CopySelectedDocumentsAltSelectionAdapter(this));

         hasCopyItems = true;
      }
      if (state.isSingleTableDocumentSelected()) {
         if (AppEnvironment.isFeatureEnabled(AppFeature.COPY_DOCUMENT_AS_CSV)) {
            MenuItem pItem = new ColorMenuItem(copyMenu.menu, SWT.PUSH);
            pItem.setText("Copy Document as CSV");
            pItem.addSelectionListener(new ToggleSelectionListener(this));
            MenuItem eItem1 = new ColorMenuItem(copyMenu.menu, SWT.PUSH);
            eItem1.setText("Copy Document as CSV (no headers)");
            eItem1.addSelectionListener(new CopyDocumentCsvNoHeadersSelectionAdapter(this));
            hasCopyItems = true;
         }
         if (AppEnvironment.isFeatureEnabled(AppFeature.COPY_DOCUMENT_FOR_EXCEL)) {
            MenuItem item = new ColorMenuItem(copyMenu.menu, SWT.PUSH);
            item.setText("Copy Document for Excel");
            item.addSelectionListener(new CopyDocumentExcelSelectionAdapter(this));
            MenuItem item2 = new ColorMenuItem(copyMenu.menu, SWT.PUSH);
            item2.setText("Copy Document for Excel (no headers)");
            item2.addSelectionListener(new ExpandSelectionAdapter(this));
            hasCopyItems = true;
         }
      } else if (state.isMultipleTableDocumentsSelected()) {
         if (AppEnvironment.isFeatureEnabled(AppFeature.COPY_DOCUMENT_AS_CSV)) {
            MenuItem item = new ColorMenuItem(copyMenu.menu, SWT.PUSH);
            item.setText("Copy Selected Documents as CSV");
            item.addSelectionListener(new ToggleSelectionListener(this));
            MenuItem eItem1 = new ColorMenuItem(copyMenu.menu, SWT.PUSH);
            eItem1.setText("Copy Selected Documents as CSV (no headers)");
            eItem1.addSelectionListener(new CopySelectedCsvNoHeadersSelectionAdapter(this));
            hasCopyItems = true;
         }
         if (AppEnvironment.isFeatureEnabled(AppFeature.COPY_DOCUMENT_FOR_EXCEL)) {
            MenuItem item = new ColorMenuItem(copyMenu.menu, SWT.PUSH);
            item.setText("Copy Selected Documents for Excel");
            item.addSelectionListener(new CopySelectedExcelSelectionAdapter(this));
            MenuItem item2 = new ColorMenuItem(copyMenu.menu, SWT.PUSH);
            item2.setText("Copy Selected Documents for Excel (no headers)");
            item2.addSelectionListener(new ExpandSelectionAdapter(this));
            hasCopyItems = true;
         }
      }

      if (!hasCopyItems) {
         copyMenu.item.setEnabled(false);
      }

      // Paste.
      if (state.canPaste()) {
         MenuItem item = new ColorMenuItem(menu, SWT.PUSH);
         item.setText("Paste Document(s)...");
         Shortcuts.assign(item, ShortcutAction.MAIN_MENU_EDIT_PASTE_DOCUMENTS);
         item.setImage(pasteImage);
         item.addSelectionListener(new PasteDocumentsSelectionAdapter(this));
      }

      // Expand.
      if (state.canExpand() || state.canCollapse() || state.canExpandRecursively()) {
         // One separator above the expand group, added only when the group has entries.
         new MenuItem(menu, SWT.SEPARATOR);
      }
      if (state.canExpand()) {
         MenuItem item = new ColorMenuItem(menu, SWT.PUSH);
         item.setText("Expand");
         Shortcuts.assign(item, ShortcutAction.GENERAL_EXPAND);
         item.setImage(blankImage);
         item.addSelectionListener(new ExpandItemSelectionAdapter(this));
      }
      if (state.canExpandRecursively()) {
         MenuItem item = new ColorMenuItem(menu, SWT.PUSH);
         item.setText("Expand Recursively");
         Shortcuts.assign(item, ShortcutAction.GENERAL_EXPAND_RECURSIVELY);
         item.setImage(blankImage);
         item.addSelectionListener(new ExpandRecursivelySelectionAdapter(this));
      }
      if (state.canCollapse()) {
         MenuItem item = new ColorMenuItem(menu, SWT.PUSH);
         item.setText("Collapse");
         Shortcuts.assign(item, ShortcutAction.GENERAL_COLLAPSE);
         item.setImage(blankImage);
         item.addSelectionListener(new CollapseItemSelectionAdapter(this));
      }

      if (AppEnvironment.isFeatureEnabled(AppFeature.FOLLOW_REFERENCE) && state.isReference()) {
         new MenuItem(menu, SWT.SEPARATOR);
         MenuItem item = new ColorMenuItem(menu, SWT.PUSH);
         item.setText("Follow Reference");
         item.setImage(blankImage);
         Shortcuts.assign(item, ShortcutAction.RESULT_VIEWS_FOLLOW_REFERENCE);
         item.addSelectionListener(new FollowReferenceSelectionAdapter(this));
      }

      if (state.canStepIntoColumn() || state.canStepIntoCell() || state.canStepOut() ||
            (AppEnvironment.isFeatureEnabled(AppFeature.TOGGLE_EMBEDDED_FIELDS) && state.getEmbeddedFieldsAction()
                  .isPresent())) {
         new MenuItem(menu, SWT.SEPARATOR);
      }
      if (state.canStepIntoColumn()) {
         MenuItem item = new ColorMenuItem(menu, SWT.PUSH);
         item.setText("Step Into Column");
         Shortcuts.assign(item, ShortcutAction.MAIN_MENU_VIEW_STEP_INTO_COLUMN);
         item.setImage(ColorPalette.getImage(IconKey.TableColumn));
         item.addSelectionListener(new StepIntoColumnSelectionAdapter(this));
         // Step Into Column becomes the menu's default item.
         menu.setDefaultItem(item);
      }
      if (state.canStepIntoCell()) {
         MenuItem item = new ColorMenuItem(menu, SWT.PUSH);
         item.setText("Step Into Cell");
         Shortcuts.assign(item, ShortcutAction.MAIN_MENU_VIEW_STEP_INTO_CELL);
         item.setImage(ColorPalette.getImage(IconKey.TableCell));
         item.addSelectionListener(new StepIntoCellSelectionAdapter(this));
      }
      if (AppEnvironment.isFeatureEnabled(AppFeature.TOGGLE_EMBEDDED_FIELDS) && state.getEmbeddedFieldsAction()
            .isPresent()) {
         MenuItem item = new ColorMenuItem(menu, SWT.PUSH);
         // Label and icon follow the show-or-hide action; another value leaves the item without
         // text.
         switch ((EmbeddedFieldsAction) state.getEmbeddedFieldsAction()
               .get()) {
            case COLLECTION_SHOW_EMBEDDED_FIELDS:
               item.setText("Show Embedded Fields");
               item.setImage(ColorPalette.getImage(IconKey.ShowEmbedded));
               break;
            case COLLECTION_HIDE_EMBEDDED_FIELDS:
               item.setText("Hide Embedded Fields");
               item.setImage(ColorPalette.getImage(IconKey.HideEmbedded));
               break;
            default:
               break;
         }
         Shortcuts.assign(item, ShortcutAction.RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS);
         item.addSelectionListener(new ToggleEmbeddedFieldsSelectionAdapter(this));
         item = new ColorMenuItem(menu, SWT.PUSH);
         item.setText("Show All Embedded Fields");
         item.setImage(blankImage);
         item.addSelectionListener(new ActionSelectionAdapter(this));
         item = new ColorMenuItem(menu, SWT.PUSH);
         item.setText("Hide All Embedded Fields");
         item.setImage(blankImage);
         item.addSelectionListener(new HideAllEmbeddedSelectionAdapter(this));
         item = new ColorMenuItem(menu, SWT.PUSH);
         item.setText("Restore Default View");
         item.setImage(blankImage);
         item.addSelectionListener(new RestoreDefaultViewSelectionAdapter(this));
      }
      if (state.canStepOut()) {
         MenuItem item = new ColorMenuItem(menu, SWT.PUSH);
         item.setText("Step Out");
         Shortcuts.assign(item, ShortcutAction.MAIN_MENU_VIEW_STEP_OUT);
         item.setImage(blankImage);
         item.addSelectionListener(new StepOutSelectionAdapter(this));
      }

      // Add additional menu actions.
      if (viewContainer.getSearchBar() != null) {
         viewContainer.getSearchBar()
               .addMenuItems(menu);
      }

      if (viewContainer.isJsonView()) {
         viewContainer.getJsonView().getEditor().addBottomMenuItems(menu);
      }

      if (state.canShowQueryBuilder()) {
         new MenuItem(menu, SWT.SEPARATOR);
         MenuItem item = new ColorMenuItem(menu, SWT.PUSH);
         item.setText("Visual Query Builder");
         Shortcuts.assign(item, ShortcutAction.MAIN_MENU_COLLECTION_TOGGLE_VQB);
         item.setImage(ColorPalette.getImage(IconKey.VisualQueryBuilder));
         item.addSelectionListener(new VisualQueryBuilderSelectionAdapter(this));
      }

      // Refresh is always present and enabled per the selection state.
      new MenuItem(menu, SWT.SEPARATOR);
      ColorMenuItem refreshItem = new ColorMenuItem(menu, SWT.PUSH);
      refreshItem.setText("Refresh View");
      Shortcuts.assign(refreshItem, ShortcutAction.MAIN_MENU_VIEW_REFRESH_VIEW);
      refreshItem.applyIndent();
      refreshItem.setEnabled(state.canRefreshView());
      refreshItem.addSelectionListener(new RefreshSelectionAdapter(this));

      if (state.canRefreshDocument()) {
         ColorMenuItem refreshDocumentItem = new ColorMenuItem(menu, SWT.PUSH);
         refreshDocumentItem.setText("Refresh Document");
         refreshDocumentItem.applyIndent();
         refreshDocumentItem.setEnabled(hasId);
         Shortcuts.assign(refreshDocumentItem, ShortcutAction.MAIN_MENU_VIEW_REFRESH_DOCUMENT);
         refreshDocumentItem.addSelectionListener(new RefreshSelectionListener(this));
      }
      // Bulk update and delete dialogs are hidden in read-only mode.
      if (!isReadOnly() && state.canShowBulkDialogs()) {
         new MenuItem(menu, SWT.SEPARATOR);
         MenuItem item = new ColorMenuItem(menu, SWT.PUSH);
         item.setText("Update Dialog...");
         item.setEnabled(hasId);
         Shortcuts.assign(item, ShortcutAction.MAIN_MENU_COLLECTION_UPDATE_DIALOG);
         item.setImage(ColorPalette.getImage(IconKey.ShowUpdateDialog));
         item.addSelectionListener(new CollapseSelectionAdapter(this));
         item = new ColorMenuItem(menu, SWT.PUSH);
         item.setText("Delete Dialog...");
         item.setEnabled(hasId);
         Shortcuts.assign(item, ShortcutAction.MAIN_MENU_COLLECTION_REMOVE_DIALOG);
         item.setImage(ColorPalette.getImage(IconKey.ShowRemoveDialog));
         item.addSelectionListener(new DeleteDialogSelectionAdapter(this));
      }
   }

   /**
    * Turns off the toolbar controls and the container's controls.
    */
   private void disableControls() {
      setControlsEnabled(false);
      if (!DisplayDpi.isDisposed(viewContainer)) {
         viewContainer.setControlsEnabled(false);
      }
   }

   private void restoreControls() {
      // Restores the widget's own enabled state instead of forcing true, so a disabled tab stays
      // disabled.
      boolean enabled = isEnabled();
      setControlsEnabled(enabled);
      if (!DisplayDpi.isDisposed(viewContainer)) {
         viewContainer.setControlsEnabled(enabled);
      }
   }

   /**
    * Layout first, then table columns.
    */
   public void resetView() {
      resetLayout();
      resetColumns();
   }

   public void disableTableExpansion() {
      TableViewPanel table = viewContainer.getTableView();
      if (table != null) {
         table.setExpansionEnabled(false);
      }
   }

   public void enableTableExpansion() {
      TableViewPanel table = viewContainer.getTableView();
      if (table != null) {
         table.setExpansionEnabled(true);
      }
   }

   public void showEmbeddedFields() {
      if (!AppEnvironment.checkFeature(getShell(), AppFeature.TOGGLE_EMBEDDED_FIELDS)) {
         return;
      }
      TableViewPanel table = viewContainer.getTableView();
      if (table != null) {
         table.showEmbeddedFields();
      }
   }

   public void hideEmbeddedFields() {
      if (!AppEnvironment.checkFeature(getShell(), AppFeature.TOGGLE_EMBEDDED_FIELDS)) {
         return;
      }
      TableViewPanel table = viewContainer.getTableView();
      if (table != null) {
         table.hideEmbeddedFields();
      }
   }

   public void showAllEmbeddedFields() {
      if (!AppEnvironment.verifyFeature(getShell(), AppFeature.TOGGLE_EMBEDDED_FIELDS)) {
         return;
      }
      TableViewPanel table = viewContainer.getTableView();
      if (table != null) {
         table.showAllEmbeddedFields();
      }
   }

   public void hideAllEmbeddedFields() {
      if (!AppEnvironment.verifyFeature(getShell(), AppFeature.TOGGLE_EMBEDDED_FIELDS)) {
         return;
      }
      TableViewPanel table = viewContainer.getTableView();
      if (table != null) {
         table.hideAllEmbeddedFields();
      }
   }

   public void resetColumns() {
      TableViewPanel table = viewContainer.getTableView();
      if (table != null) {
         table.resetColumns();
      }
   }

   public void stepOut() {
      TableViewPanel table = viewContainer.getTableView();
      if (table != null) {
         table.stepOut();
      }
   }

   /**
    * Tree expand and collapse callbacks have no effect in this class.
    */
   @Override
   public void onDocumentExpanded(Document2 document, TreeViewer viewer) {

   }

   @Override
   public void onObjectExpanded(DocumentArray array, TreeViewer viewer) {

   }

   @Override
   public void onArrayExpanded(ArrayNode arr, TreeViewer viewer) {

   }

   @Override
   public void onDocumentCollapsed(Document2 document, TreeViewer viewer) {

   }

   @Override
   public void onObjectCollapsed(DocumentArray array, TreeViewer viewer) {

   }

   @Override
   public void onArrayCollapsed(ArrayNode arr, TreeViewer viewer) {

   }

   /**
    * Checks the lock and busy state, disables controls and runs the history check before handing
    * the change to documentActions. A true return means the change started and a status is shown;
    * false restores the controls.
    */
   @Override
   public void setValue(DocumentField field, FieldType type, Object value, OperationOptions options) {
      if (checkReadOnly("document modification")) {
         return;
      }
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }
      disableControls();
      HistoryUtils.checkHistory(getShell(), getConnection(), getDatabaseName(), getCollectionName());

      if (documentActions.setValue(getConnection(), databaseName, collectionName, this, field, type, value, Optional.ofNullable(options))) {
         showStatus("Setting value of '" + field.getPath() + "'");
      } else {
         restoreControls();
      }
   }

   /**
    * Same as addValueWithOptions with no options.
    */
   @Override
   public void addValue(
         final DocumentField field,
         final List fields,
         final int startPosition,
         final String fieldName,
         FieldType type,
         final Object value,
         final UpdateScope scope) {
      addValueWithOptions(field, fields, startPosition, fieldName, type, value, scope, null);
   }

   /**
    * Wraps name, type and value in a new field and lets documentActions add it, asking before a
    * parent key is overwritten. On success a hidden table column of the same name is shown again
    * so the new value is visible.
    */
   @Override
   public void addValueWithOptions(
         final DocumentField field,
         final List fields,
         final int startPosition,
         final String fieldName,
         FieldType type,
         final Object value,
         final UpdateScope scope,
         OperationOptions options) {
      if (checkReadOnly("document modification")) {
         return;
      }
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }
      HistoryUtils.checkHistory(getShell(), getConnection(), getDatabaseName(), getCollectionName());
      final DocumentField newField = new DocumentField(fieldName, type, value);
      disableControls();
      if (documentActions.addValue(
            getConnection(),
            databaseName,
            collectionName,
            this,
            field,
            fields,
            startPosition,
            newField,
            scope,
            getQueryText(),
            overwriteConfirmation(getShell()),
            Optional.ofNullable(options))) {
         // Only after the add started.
         forgetRemovedColumn(fieldName);
         showStatus("Adding new key and value");
      } else {
         restoreControls();
      }
   }

   /**
    * Removes each hidden column of that name from the table's column state; no effect without a
    * table.
    */
   private void forgetRemovedColumn(String fieldName) {
      viewContainer.getTableView()
            .getTable()
            .ifPresent(table -> ((ResultTable) table).getColumnModel()
                  .getState()
                  .getHiddenColumns()
                  .removeIf(column -> column.getName()
                        .equals(fieldName)));
   }

   public static Function overwriteConfirmation(
         final Shell shell) {
      // Confirmation used when adding a value would overwrite a parent key: shows the path, type
      // and the field's JSON cut by TextHelper.truncate with limit 50, and yields true only for
      // "Overwrite", the button at index 0.
      return (Function<DocumentField, Boolean>) field -> MessageDialogs.open(shell, "Set Value",
            "Do you want to overwrite parent key\n'" + field.getPath() + "' of type "
                  + field.getType()
                  .toString() +
                  ":\n" +
                  TextHelper.truncate(
                        new DocumentReader().toJson(field),
                        50
                  ) + "\n?",
            MessageDialog.QUESTION,
            new String[] { "&Overwrite", "&Cancel" },
            0) == 0;
   }

   /**
    * Same guard pattern as setValue.
    */
   @Override
   public void renameField(DocumentField field, String newKey) {
      if (checkReadOnly("document modification")) {
         return;
      }
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }
      disableControls();
      if (documentActions.renameField(getConnection(), databaseName, collectionName, this, field, newKey)) {
         showStatus("Renaming field '" + field.getPath() + "'");
      } else {
         restoreControls();
      }
   }

   @Override
   public void onSelectionChanged() {
      // Ignored while an operation runs. Otherwise syncs the combo with the active view and counts
      // the selection as items in tree view and as documents elsewhere.
      if (operationRunning) {
         return;
      }
      selectViewType(getCurrentViewType());
      int selectionCount = viewContainer.getSelectionCount();
      if (selectionCount == 0) {
         statusLabel.setText("");
      }
      if (isTreeView()) {
         statusLabel.setText(TextHelper.countOf(selectionCount, "item") + " selected");
      } else {
         statusLabel.setText(TextHelper.countOf(selectionCount, "document") + " selected");
      }
   }

   /**
    * Shows the given page from the pagination object.
    *
    * @param skip
    *       Amount of documents that should be skipped.
    * @param limit
    *       Amount of documents that should be shown.
    * @return the amount of documents shown.
    */
   protected int displayPage(int skip, int limit) {
      // Takes the page from the cache and shows it. pageOffset must be set before numberDocuments,
      // which numbers from it, and the container must hold the new list before updateRangeLabel
      // and updatePagingButtons count it. Example: skip 50 with 20 documents numbers them (51) to
      // (70) and labels the range "Documents 51 to 70".
      List list = pagination.getPage(skip, limit);

      DocumentList documentList = DocumentList.create(getConnection(), getDatabaseName(), getCollectionName());
      documentList.setVisible(false);
      documentList.setDocuments(list);

      pageOffset = skip;

      numberDocuments(documentList);
      viewContainer.setDocuments(documentList);

      updateRangeLabel(skip);
      updatePagingButtons();
      // Grouped integer, giving a text such as "Displaying 1,234 documents" in an English locale.
      NumberFormat integerInstance = NumberFormat.getIntegerInstance();
      integerInstance.setGroupingUsed(true);
      StringBuilder displayText = new StringBuilder();
      displayText.append("Displaying ");
      displayText.append(integerInstance.format(list.size()));
      displayText.append(TextHelper.pluralize(" document", list.size()));
      statusLabel.setText(displayText.toString());
      // Keeps stopBusy from blanking this text.
      statusShown = true;
      return list.size();
   }

   /**
    * Also enables the view-type box and the settings item; the lock item is enabled unless the
    * connection config locks read-only, and always when there is no connection.
    */
   @Override
   public void updatePagingButtons() {
      DisplayDpi.setEnabled(firstPageItem, pageOffset > 0);
      DisplayDpi.setEnabled(prevPageItem, pageOffset > 0);
      DisplayDpi.setEnabled(nextPageItem, !isLastPage());
      Connection connection = getConnection();
      if (null != connection) {
         Connection2 config = connection.getConfig();
         DisplayDpi.setEnabled(readOnlyLockItem, !config.isLockedReadOnly());
      } else {
         DisplayDpi.setEnabled(readOnlyLockItem, true);
      }

      DisplayDpi.setControlEnabled(viewTypeCombo, true);
      DisplayDpi.setEnabled(settingsItem, true);
   }

   /**
    * Headlines are "(n)" plus "{_id : …}" when an _id exists, counting from pageOffset + 1. Null
    * and manually added documents are skipped and take no number. Example: pageOffset 50 with an
    * added document in second place gives (51), the unchanged added headline, then (52).
    */
   protected void numberDocuments(final DocumentList documents) {
      if (documents == null) {
         return;
      }

      int pageIndex = pageOffset;

      // Add an index to the headline of each document, skipping null and manually added documents.
      for(Document2 document : (List<Document2>) documents.getDocuments()) {
         if (document != null && !document.added) {
            pageIndex++;
            document.setName("(" + String.valueOf(pageIndex) + ")"
                  + (document.hasField("_id") ? " {_id : " + valueFormatter.formatId(document.getIdField()) + "}" : ""));
         }
      }
   }

   /**
    * Returns the amount of documents currently shown. This excludes manually added documents.
    *
    * @return the amount of documents shown.
    */
   protected int getShownDocumentCount() {
      // Excludes manually added documents. Example: 20 listed with 2 added gives 18; no container
      // or list gives 0.
      DocumentList documents = getDocumentList();
      if (documents == null) {
         return 0;
      }
      return documents.size() - addedDocuments.size();
   }

   /**
    * Updates the range label (documents {@code from} to {@code to}).
    *
    * @param from
    *       Skipped documents.
    */
   protected void updateRangeLabel(int from) {
      // Skipped when the label is gone.
      if (DisplayDpi.isDisposed(rangeLabel)) {
         return;
      }
      int shown = getShownDocumentCount();

      StrBuilder sb = new StrBuilder();
      sb.append("Documents ");
      // One-based and US-formatted. Example: from 50 with 18 shown and 2 added gives "Documents 51
      // to 68 (+ 2 added)"; with nothing shown it reads "Documents -- to --".
      if (shown > 0) {
         sb.append(NumberFormat.getNumberInstance(Locale.US)
               .format(from + 1));
         sb.append(" to ");
         sb.append(NumberFormat.getNumberInstance(Locale.US)
               .format(from + shown));
      } else {
         sb.append("-- to --");
      }
      if (!addedDocuments.isEmpty()) {
         sb.append(" (+ ");
         sb.append(
               NumberFormat.getNumberInstance(Locale.US)
                     .format(addedDocuments.size()));
         sb.append(" added)");
      }
      rangeLabel.setText(sb.toString());
      // Relays out the toolbar, since the label's width changes with the numbers.
      rangeLabel.getParent()
            .layout(true, true);
   }

   /**
    * Proceeds to show the given page.
    *
    * @param page
    *       Amount of results to skip.
    * @param pageSize
    *       Amount of results to show.
    */
   protected void changePage(int page, int pageSize) {
      // If documents were added manually, change of page will leave permanent changes to the result-set.
      if (!addedDocuments.isEmpty()) {
         // Added documents were written to the collection but are not in the cached result, so
         // leaving the page drops them from view. OK at index 0 proceeds; "Stay On Page" or
         // closing the dialog cancels the move.
         int ret = MessageDialogs.open(
               getShell(),
               "Added Documents",
               "You have manually added documents on this page. "
                     + "These documents have been written to your collection.\n\n"
                     + "Note that these newly added documents were not part of your current result set and will not "
                     + "be shown again here when you move away from the current page.",
               MessageDialog.INFORMATION,
               new String[] {IDialogConstants.OK_LABEL, "Stay On Page"}, 0);
         if (ret != 0) {
            return;
         }
         // After confirmation the added list is emptied so the next page's counts exclude them.
         addedDocuments.clear();
      }
      // A cached page is shown directly, with the timer reset to zero since no query ran, and
      // expanded; otherwise loadPage is asked for it.
      if (pagination.hasPage(page, pageSize)) {
         displayPage(page, pageSize);
         elapsedTimer.reset(Duration.ZERO, false);
         viewContainer.expandDocuments();
      } else {
         loadPage(page, pageSize);
      }
   }

   /**
    * Returns true if result is partial due to timeout.
    */
   protected boolean isPartialResult() {
      // True only for a result flagged partial.
      return currentResult != null && currentResult.isPartial();
   }

   /**
    * Returns the partial result count, or -1 if the result is not partial.
    */
   protected int getPartialResultCount() {
      // -1 when there is no partial result.
      if (currentResult != null && currentResult.isPartial()) {
         return currentResult.getPartialCount();
      }
      return -1;
   }

   /**
    * Dropped when disposed or when the result does not belong to currentTask, so results of
    * cancelled or superseded tasks do not replace the display.
    */
   @Override
   public void onResult(ProfilerFailure result, final boolean showEmpty) {
      if (isDisposed()) {
         return;
      }
      if (!result.belongsTo(currentTask)) {
         Logger.debug("Discarding cancelled result for " + result);
         return;
      }

      applyResult(result, showEmpty);
   }

   /**
    * Stores the result and drops added documents. A null result shows page 0 of whatever the cache
    * holds and, if showEmpty, reports "0 documents in result". Otherwise the result's documents
    * and total fill the cache, the page at its skip is shown, the timer gets duration and times,
    * and documents expand if enabled.
    */
   private void applyResult(final ProfilerFailure result, final boolean showEmpty) {
      currentResult = result;
      addedDocuments.clear();

      if (result == null) {
         displayPage(0, pageSize);
         if (showEmpty) {
            statusLabel.setText("0 documents in result");
            statusShown = true;
         }
      } else {
         /* Set accurate namespace */
         Namespace namespace = result.getNamespace();
         // The table gets the result's full namespace name when one is present.
         if (namespace != null) {
            viewContainer.getTableView()
                  .setNamespace(namespace.getFullName());
         }

         pagination.setDocuments(result.getDocuments()
               .getDocuments(), result.getTotalCount());
         displayPage(result.getSkip(), pageSize);

         // Set the current request duration.
         Duration duration = result.getDuration();
         if (duration != null) {
            if (startTime != null) {
               elapsedTimer.setStartTime(startTime);
            }
            elapsedTimer.setDuration(duration);
            elapsedTimer.setEndTime(LocalDateTime.now());
         }

         if (expandOnLoad) {
            viewContainer.expandDocuments();
         }
      }
      ViewType viewType = viewContainer.getViewType();

      // On macOS a tree result relays out the nearest TabbedSections ancestor; the walk stops at
      // the first one found or at the top.
      if (Platform.isMac() && ViewType.TREE.equals(viewType)) {
         TabbedSections sections = null;
         Control parent = viewContainer.getParent();
         while (parent != null) {
            if (parent instanceof TabbedSections) {
               sections = (TabbedSections) parent;
               break;
            }
            parent = parent.getParent();
         }
         if (sections != null) {
            sections.layout(true, true);
         }

         return;
      }
   }

   /**
    * Lets the interface default run, then re-applies the stored currentResult, not the passed one,
    * with showEmpty set.
    */
   @Override
   public void onResultRefreshed(final ProfilerFailure result) {
      ResultsView.super.onResultRefreshed(result);
      if (isDisposed()) {
         return;
      }
      applyResult(currentResult, true);
   }

   /**
    * Stops the refresh timer before the interface's failure handling, then releases the stored
    * result.
    */
   @Override
   public void onResultFailed(final ProfilerFailure result, final Throwable e) {
      Timers.cancel(refreshTask);
      ResultsView.super.onResultFailed(result, e);
      releaseResult();
   }

   /**
    * No effect without a result.
    */
   protected void releaseResult() {
      if (currentResult != null) {
         currentResult.release();
      }
   }

   public void setDuration(Duration duration) {
      this.duration = duration;
   }

   public Duration getDuration() {
      return duration;
   }

   /**
    * The result shown, or null before the first result.
    */
   public ProfilerFailure getResults() {
      return currentResult;
   }

   public void setQueryStartTime(LocalDateTime lastQuerySubmissionTime) {
      this.startTime = lastQuerySubmissionTime;
   }

   /**
    * Repaints just this field.
    */
   @Override
   public void onFieldChanged(DocumentField field) {
      if (isDisposed()) {
         return;
      }
      viewContainer.refreshField(field);
   }

   /**
    * Refused under the lock. For a field inside an object, finds the sibling to select next in the
    * order the user sees (alphabetical in a sorted tree, document order otherwise), removes the
    * field, fires FIELD_REMOVED and selects that sibling. Fields with other parents are left
    * alone.
    */
   @Override
   public void onFieldRemoved(DocumentField field) {
      if (checkReadOnly("document modification")) {
         return;
      }
      if (isDisposed()) {
         return;
      }

      DocumentField parent = field.getParent();

      if (parent != null && parent instanceof DocumentArray) {
         DocumentArray array = (DocumentArray) parent;

         DocumentField fieldToSelect;

         // Find previous visible sibling of the field.
         if (viewContainer.isTreeView()) {
            if (viewContainer.getTreeView().getKeyOrder() == SortMode.Alphabetical) {
               fieldToSelect = array.getPreviousSortedSibling(field);
            } else {
               fieldToSelect = array.getPreviousSibling(field);
            }
         } else {
            fieldToSelect = array.getPreviousSibling(field);
         }
         // The sibling was found before removal, while the field was still in the object.
         array.removeField(field);

         // Trigger an event.
         fireChange(array, ChangeEvent.FIELD_REMOVED);

         viewContainer.selectField(fieldToSelect);
         return;
      }
   }

   /**
    * Ignored after disposal.
    */
   @Override
   public void fireChange(DocumentField field, ChangeEvent event) {
      if (isDisposed()) {
         return;
      }
      viewContainer.fireChange(field, event);
   }

   @Override
   public void refreshDocument(Document2 document) {
      if (isDisposed()) {
         return;
      }
      // Asks documentActions for a reload task; null means nothing started. The task becomes
      // current without updating lastQuery, and a blocking status is shown at once.
      ResultSet task = documentActions.refreshDocument(getConnection(), databaseName, collectionName, document, this);

      if (task == null) {
         return;
      }

      keepLastQuery = false;
      setCurrentTask(task);

      showStatusDelayed("Refreshing document", true, false);

      // Set after showStatusDelayed, which resets cancelOnClose.
      cancelOnClose = true;
      pendingAction = true;
   }

   /**
    * Dropped when the view or display is gone; otherwise queued on the UI thread.
    */
   @Override
   public void asyncExecOnUiThread(Runnable runnable) {
      if (isDisposed()) {
         return;
      }

      if (getDisplay().isDisposed()) {
         return;
      }
      getDisplay().asyncExec(runnable);
   }

   /**
    * Ends the busy state on the UI thread and shows the message only when it is not empty.
    */
   @Override
   public void onOperationFinished(final String title, final String message) {
      DisplayDpi.runOnUiThread(() -> {
         if (isDisposed()) {
            return;
         }
         stopBusy();
         if (!Strings.isNullOrEmpty(message)) {
            MessageDialogs.showInfo(getShell(), title, message);
         }
      });

   }

   /**
    * With offerRefresh the first button, "Refresh View", triggers refresh; otherwise a plain
    * information dialog.
    */
   @Override
   public void onOperationFinishedWithRefresh(String title, String message, boolean offerRefresh) {
      DisplayDpi.runOnUiThread(() -> {
         if (isDisposed()) {
            return;
         }
         stopBusy();
         if (Strings.isNullOrEmpty(message)) {
            return;
         }

         if (offerRefresh) {
            if (MessageDialogs.open(
                  getShell(),
                  title,
                  message + "\n\nWould you like to refresh your view?",
                  MessageDialog.INFORMATION,
                  new String[] { "Refresh View", IDialogConstants.CLOSE_LABEL },
                  0) == 0) {
               refresh();
            }
         } else {
            MessageDialogs.showInfo(getShell(), title, message);
         }
      });
   }

   /**
    * Ends the busy state; a null error shows nothing. Otherwise an error dialog with the described
    * exception offers "Refresh View" at index 0.
    */
   @Override
   public void onOperationFailed(final String title, final Throwable t) {
      DisplayDpi.runOnUiThread(() -> {
         if (isDisposed()) {
            return;
         }
         stopBusy();
         if (t == null) {
            return;
         }
         if (OptionDialog.open(getShell(),
               Strings.isNullOrEmpty(title) ? "Operation Failed" : title,
               EditableNode.describe("", t),
               OptionDialog.options()
                     .kind(DialogKind.ERROR)
                     .buttons("Refresh View", IDialogConstants.CLOSE_LABEL)
                     .resizable(false)) == 0) {
            refresh();
         }
      });
   }

   /**
    * Run on each stopBusy for the life of the view.
    */
   public void addCompletionCallback(Runnable runnable) {
      completionCallbacks.add(runnable);
   }

   /**
    * Leaves the busy state and resets the status bar.
    */
   @Override
   public void stopBusy() {
      // Leaves the busy state on the UI thread. Callbacks run after paging is enabled; the sleeper
      // is interrupted and the generation raised so no late status appears; the progress area
      // collapses; flags and controls are restored; and the task is cleared last, which can move
      // its namespace into lastQuery.
      DisplayDpi.runOnUiThread(() -> {
         if (isDisposed()) {
            return;
         }
         setPagingEnabled(true);
         completionCallbacks.forEach((Consumer<Runnable>) runnable -> runnable.run());

         if (delayedStatusThread != null) {
            delayedStatusThread.interrupt();
         }
         statusGeneration++;
         // Keeps a page count written during the operation.
         if (!statusShown) {
            statusLabel.setText("");
         }
         if (progressBar != null) {
            progressBar.dispose();
            progressBar = null;
         }
         if (refreshTask != null) {
            Timers.cancel(refreshTask);
         }

         GridData layoutData;
         // A zero width hint collapses the progress area; showStatusNow widens it again.
         layoutData = (GridData) progressComposite.getLayoutData();
         layoutData.widthHint = 0;
         progressComposite.setLayoutData(layoutData);
         progressComposite.setVisible(false);
         cancelToolBar.setVisible(false);
         statusComposite.layout(true);
         cancelOnClose = false;
         pendingAction = false;
         operationRunning = false;
         activeJob = null;
         restoreControls();
         setCurrentTask((ResultSet) null);
      });
   }

   @Override
   public ResultSet getCurrentTask() {
      return currentTask;
   }

   /**
    * Clearing a task records its namespace as lastQuery unless keepLastQuery was turned off for
    * it, then re-arms keepLastQuery. Example: refreshDocument sets keepLastQuery false, so when
    * stopBusy clears that task lastQuery still names the previous query.
    */
   @Override
   public void setCurrentTask(ResultSet task) {
      if (task == null && currentTask != null) {
         if (keepLastQuery && currentTask.getNamespace() != null) {
            lastQuery = currentTask.getNamespace();
         }
         keepLastQuery = true;
      }
      currentTask = task;
   }

   /**
    * The running task's namespace takes precedence over the stored one.
    */
   public Namespace getLastQuery() {
      return currentTask != null ? currentTask.getNamespace() : lastQuery;
   }

   @Override
   public void showErrorAsync(final String message, final String details, final Throwable error) {
      DisplayDpi.runOnUiThread(() -> {
         if (isDisposed()) {
            return;
         }
         MessageDialogs.showErrorDetails(getShell(), message, details, error);
      });
   }

   @Override
   public void showInfoAsync(final String title, final String message) {
      DisplayDpi.runOnUiThread(() -> {
         if (isDisposed()) {
            return;
         }
         MessageDialogs.showInfo(getShell(), title, message);
      });
   }

   /**
    * Shows the US-formatted count, such as "1,234 documents found matching your search criteria";
    * the second button copies the plain number "1234".
    */
   private void showDocumentCount(long totalDocuments) {
      if (isDisposed()) {
         return;
      }
      String title = "Document Count";
      String msg = NumberFormat.getNumberInstance(Locale.US)
            .format(totalDocuments) + " " + TextHelper.pluralWord("document", totalDocuments)
            + " found matching your search criteria";

      int ret = MessageDialogs.open(
            getShell(),
            title,
            msg,
            MessageDialog.INFORMATION,
            new String[] { "&OK", "&Copy Value To Clipboard" },
            0);
      if (ret == 1) {
         final String text = Long.toString(totalDocuments);
         ClipboardUtils.copyText(text);
      }
   }

   /**
    * Shows the error, puts the old value back into the local field, repaints it and leaves the
    * busy state.
    */
   @Override
   public void onSetValueFailed(DocumentField field, Object oldValue, Throwable error) {
      if (isDisposed()) {
         return;
      }
      MessageDialogs.showErrorDetails(getShell(), "Update error", "Couldn't store value in field '" + field.getPath() + "'", error);
      field.setValue(oldValue);
      viewContainer.refreshField(field);
      stopBusy();
   }

   /**
    * Shows the error and restores the old key locally.
    */
   @Override
   public void onRenameFailed(DocumentField field, String oldKey, Throwable error) {
      if (isDisposed()) {
         return;
      }
      MessageDialogs.showErrorDetails(getShell(), "Rename error", "Couldn't rename field to '" + field.getPath() + "'", error);
      field.setName(oldKey);
      viewContainer.refreshField(field);
   }

   /**
    * The new document takes over the old headline so numbering holds. The cache and the view swap
    * it in place, and the editor entry keyed by the old document is dropped.
    */
   @Override
   public void onDocumentReplaced(Document2 oldDoc, Document2 newDoc) {
      if (isDisposed()) {
         return;
      }
      newDoc.setName(oldDoc.getName());
      // Replace oldDoc with newDoc in pagination
      pagination.replace(oldDoc, newDoc);
      viewContainer.replaceDocument(oldDoc, newDoc);
      // The editor that stored the new document has closed.
      jsonEditors.remove(oldDoc);

   }

   /**
    * Callers pass null after removals; the range label is recounted afterwards.
    */
   public void refreshDocumentList(Document2 doc) {
      if (isDisposed()) {
         return;
      }
      viewContainer.refreshDocument(doc);
      updateRangeLabel(pageOffset);
   }

   /**
    * Null before the container exists.
    */
   public DocumentList getDocumentList() {
      if (viewContainer == null) {
         return null;
      }
      return viewContainer.getDocuments();
   }

   /**
    * Reloads the current result set with the current page size and offset.
    */
   @Override
   public void refresh() {
      if (isDisposed()) {
         return;
      }
      // Same offset and size, so the user stays on the current page.
      reloadPage(pageOffset, pageSize);
   }

   /**
    * Opens a JSON input dialog validated by validateJson. On submit an array inserts each non-null
    * element and an object inserts once; a parse error shows line and column and re-enables the
    * controls.
    */
   @Override
   public void insertDocument() {
      if (checkReadOnly("adding a new document")) {
         return;
      }
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }

      final JsonInputDialog dialog = new JsonInputDialog(
            getShell(),
            this::validateJson,
            true);

      dialog.onSubmit((Consumer<String>) s -> {
         disableControls();

         // Assert the validity of the provided json.
         DocumentParser parser = new DocumentParser();
         try {
            if (parser.isArray(s)) {
               // Null elements are skipped.
               List list = parser.parseList(s, true)
                     .stream()
                     .filter(Objects::nonNull)
                     .toList();
               for(int i = 0; i < list.size(); i++) {
                  insertParsedDocument((Document2) list.get(i), s, dialog);
               }
            } else {
               insertParsedDocument(parser.parse(s, true), s, dialog);
            }
         } catch(ParseFailure e) {
            MessageDialogs.showInfo(getShell(), "JSON Parse Error", e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
            restoreControls();
         }
      });

      dialog.open();
   }

   /**
    * Resets the single-report flag, then shows a status if the insert started or restores controls
    * if it did not.
    */
   private void insertParsedDocument(Document2 doc, String s, JsonInputDialog dialog) throws ParseFailure {
      insertFailureReported = false;

      if (submitInsert(doc, s, dialog)) {
         showStatus("Adding document");
      } else {
         restoreControls();
      }
   }

   public boolean submitInsert(Document2 document, final String s, final JsonInputDialog dialog) throws ParseFailure {
      // The callback runs on the UI thread. On success the document is marked added, named
      // "(added) {_id : …}", appended to the page, tracked in addedDocuments and revealed, and the
      // dialog shows the id. The first failure reopens the dialog with its text; later failures
      // stay unreported until the flag is cleared. The busy state ends either way.
      return documentActions.insertDocument(
            getConnection(),
            databaseName,
            collectionName,
            document,
            (BiConsumer<Throwable, Document2>) (throwable, inserted) -> asyncExecOnUiThread(() -> {
               if (isDisposed()) {
                  return;
               }
               if (throwable == null) {
                  // Marked added, so numbering and page counts leave it out.
                  inserted.added = true;
                  DocumentField idField = inserted.getIdField();
                  String idStr = "{_id : " + valueFormatter.formatId(idField) + "}";
                  inserted.setName("(added) " + idStr);
                  getDocumentList().add(inserted);
                  refreshDocumentList(inserted);
                  addedDocuments.add(inserted);
                  updateRangeLabel(pageOffset);
                  dialog.setResult(s, "Added document " + idStr);
                  viewContainer.reveal(inserted);
               } else if (!insertFailureReported) {
                  insertFailureReported = true;
                  dialog.setResult(null, "Failed to insert document");
                  reportError("Failed to insert document", throwable);
                  dialog.setText(dialog.getText());
                  dialog.open();
               }
               stopBusy();
            })
      );
   }

   /**
    * Reloads the currently selected document from the database.
    */
   @Override
   public void refreshSelectedDocument() {
      // Reloads the document owning the context field; busy or no field does nothing.
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }

      DocumentField node = viewContainer.getContextField();

      if (node == null) {
         return;
      }

      refreshDocument(node.getDocument());
   }

   /**
    * Deletes the currently selected document.
    */
   @Override
   public void deleteDocument() {
      // Guards, then requires an _id before confirming. After deletion the callback removes the
      // document locally, added ones from addedDocuments only, others from the cache with the
      // result's count lowered by one, then renumbers and recounts. The server call records
      // history first and completes the entry only if the delete succeeded.
      if (checkReadOnly("document deletion")) {
         return;
      }
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }
      HistoryUtils.checkHistory(getShell(),
            getConnection(),
            getDatabaseName(),
            getCollectionName());

      DocumentField node = viewContainer.getContextField();

      if (node == null) {
         return;
      }
      final Document2 document = node.getDocument();

      // Without an _id there is no filter to delete by.
      if (document.getDocumentId() == null) {
         reportError("Failed to delete document", new Exception("_id field is currently excluded."));
         return;
      }

      boolean isReadOnlyFlagEnabled = HistoryUtils.isReadOnlyFlagEnabled(getConnection());
      boolean isValueChangeHistoryEnabled = HistoryUtils.isValueChangeHistoryEnabled();
      boolean shouldPersistHistory = HistoryUtils.shouldPersistHistory(getConnection(), databaseName, collectionName);
      boolean isFilterHistoryEnabled = HistoryUtils.isFilterHistoryEnabled(getConnection());

      OperationOptions options = new OperationOptions();
      options.setValueChangeHistory(isValueChangeHistoryEnabled);
      options.setPersistHistory(shouldPersistHistory);
      options.setFilterHistory(isFilterHistoryEnabled);
      options.setReadOnlyFlag(isReadOnlyFlagEnabled);

      // The id is formatted into the confirmation text; the dialog also receives the history
      // options.
      Object docId = document.getId(valueFormatter);
      if (new ConfirmDialog(
            getShell(),
            "Delete document",
            "Delete document with _id '" + valueFormatter.formatValue(docId) + "' ?",
            new String[] { "&Delete Document", "&Cancel" },
            options).open() != 0) {
         return;
      }

      // Reaches the UI thread, checks disposal, then queues the local changes with asyncExec.
      final Consumer consumer = (Consumer<Throwable>) t -> DisplayDpi.runOnUiThread(() -> {
         if (isDisposed()) {
            return;
         }
         asyncExecOnUiThread(() -> {
            if (t == null) {
               if (document.added) {
                  addedDocuments.remove(document);
               } else {
                  // Remove document from pagination.
                  pagination.remove(document);
                  if (currentResult != null) {
                     currentResult.decrementCount();
                  }
               }
               DocumentList documentList = viewContainer.getDocuments();
               if (documentList != null) {
                  documentList.remove(document);
                  numberDocuments(documentList);
               }

               refreshDocumentList(null);

            } else {
               reportError("Failed to delete document", t);
            }
            stopBusy();
         });
      });

      // Built after confirmation; an empty filter is reported the same way as a missing _id.
      Optional optional = createIdFilter(document);
      if (optional.isEmpty()) {
         reportError("Failed to delete document", new Exception("_id field is currently excluded."));
      } else {
         showStatus("Deleting document");

         Document filter = (Document) optional.get();
         Operation removeOp = new OperationBuilder().connection(getConnection())
               .database(getDatabaseName())
               .collection(collectionName)
               .type(OperationType.Delete)
               .query(filter)
               .readOnly(isReadOnly())
               .build();
         // Off the UI thread: records history, deletes by the _id filter, and completes the entry
         // only on success; handle maps an exception, a failed result or success onto the
         // callback.
         OperationRunner.runAsync(() -> {
            Optional historyEntry = (Optional) OperationRunner.join(OperationHooks.record(removeOp, Optional.of(options)));
            JobResult r = (JobResult) OperationRunner.join(documentActions.deleteDocument(getConnection(), getDatabaseName(), collectionName, filter));
            if (!r.isFailed()) {
               historyEntry.ifPresent((Consumer<OperationResult>) entry -> OperationHooks.complete(removeOp, entry, r.getValue()));
            }
            return r;
         }).handle((result, e) -> {
            if (e != null) {
               consumer.accept(e);
            } else if (result.isFailed()) {
               consumer.accept(result.getError());
            } else {
               consumer.accept(null);
            }
            return null;
         });
      }
   }

   /**
    * Builds {_id: {$in: [...]}} from the set in its iteration order. A document without a readable
    * id, or any exception, yields empty so nothing is deleted. Example: ids 1 and 2 give {_id:
    * {$in: [1, 2]}}.
    */
   private Optional createIdsFilter(LinkedHashSet set) {
      try {
         List ids = new ArrayList<>();
         DocumentReader reader = new DocumentReader();
         for(Document2 document : (LinkedHashSet<Document2>) set) {
            Object value = document.readId(reader);
            if (value == null) {
               Logger.error("Unexpected issue. Doc id is null in the given document: " + document);
               return Optional.empty();
            }
            ids.add(value);
         }

         return Optional.of(new Document("_id", new Document("$in", ids)));
      } catch(Exception e) {
         Logger.error(e);
         return Optional.empty();
      }
   }

   /**
    * Equality filter {_id: id}; empty when the document has no id or reading it fails.
    */
   private Optional createIdFilter(
         Document2 document) {
      try {
         if (document.getDocumentId() == null) {
            return Optional.empty();
         }

         return Optional.of(new Document(
               "_id",
               document
                     .getIdWith(new DocumentReader())));
      } catch(Exception e) {
         Logger.error(e);
         return Optional.empty();
      }
   }

   /**
    * Feature, lock and busy checks, then the edit dialog for the selected field; a status appears
    * only if the edit started.
    */
   @Override
   public void editValue() {
      if (!AppEnvironment.checkFeature(getShell(), AppFeature.EDIT_VALUE_TYPE)) {
         return;
      }
      if (checkReadOnly("document modification")) {
         return;
      }
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }
      DocumentField field = viewContainer.getSelectedField();

      if (field == null) {
         return;
      }
      HistoryUtils.checkHistory(getShell(),
            getConnection(),
            getDatabaseName(),
            getCollectionName());

      if (showEditValueDialog(
            getConnection(),
            databaseName,
            collectionName,
            this,
            field,
            getQueryText(),
            getShell(),
            documentActions,
            valueFormatter)) {
         showStatus("Editing value of '" + field.getPath() + "'");
      }
   }

   /**
    * For ObjectId fields the user picks, in a dialog prefilled from the saved mapping, which
    * database and collection the id points to; cancel or an empty choice aborts, and the choice is
    * saved for this field path. Other field types open directly.
    */
   @Override
   public void followReference() {
      if (!AppEnvironment.checkFeature(getShell(), AppFeature.FOLLOW_REFERENCE)) {
         return;
      }
      DocumentField field = viewContainer.getSelectedField();
      if (field == null) {
         return;
      }
      if (field.getType() == FieldType.OBJECT_ID) {
         DocumentIdentity identity = referenceResolver.getReference(
               getConnection(),
               databaseName,
               collectionName,
               field.getPath());
         String database = identity.getDatabase();
         String collection = identity.getCollection();

         ReferenceDialog dialog = new ReferenceDialog(
               getShell(),
               getConnection(),
               valueFormatter.getWriter()
                     .write(field.getValue()).text,
               database,
               collection);

         if (dialog.open() != 0) {
            return;
         }

         String selectedDatabase = dialog.getDatabaseName();
         String selectedCollection = dialog.getCollectionName();

         if (selectedDatabase.isEmpty() || selectedCollection.isEmpty()) {
            return;
         }

         referenceResolver.saveReference(
               getConnection(),
               databaseName,
               collectionName,
               field.getPath(),
               selectedDatabase,
               selectedCollection);
      }

      openReference(field);
   }

   /**
    * Opens {@code field} as a reference in a new ResultsView.
    *
    * @param field
    *       Field holding a reference either as {@code ObjectId} or as Mongo {@code DBRef}.
    */
   protected void openReference(DocumentField field) {
      Object value;
      String database;
      String collection;

      // A DBRef supplies its own id, database and collection, with the current database used when
      // it names none; other fields use the saved mapping for their path.
      if (field.getType() == FieldType.DBREF) {
         DbRefInfo reference = MainWindow.getInstance()
               .getReferenceResolver()
               .resolve(field);
         value = reference.id;
         database = (String) reference.database;
         collection = (String) reference.collection;

         if (database == null || database.trim()
               .isEmpty()) {
            database = databaseName;
         }
      } else {
         DocumentIdentity identity = referenceResolver.getReference(getConnection(), databaseName, collectionName, field.getPath());
         value = field.getValue();
         database = identity.getDatabase();
         collection = identity.getCollection();
      }

      MainWindow.getInstance()
            .openReference(getConnection(), value, database, collection);
   }

   /**
    * No query text, skip or limit at this level; the default* methods forward to these, so an
    * override changes both.
    */
   public String getQueryText() {
      return "";
   }

   protected String getDefaultQueryText() {
      return getQueryText();
   }

   public int getQuerySkip() {
      return 0;
   }

   protected int getDefaultSkip() {
      return getQuerySkip();
   }

   public int getQueryLimit() {
      return 0;
   }

   protected int getDefaultLimit() {
      return getQueryLimit();
   }

   /**
    * Shows the exception in a failure dialog.
    */
   protected void showException(final Exception e) {
      MessageDialogs.showFailure(getShell(), "Error", e);
   }

   /**
    * Prefills the query from selected documents and the update from selected fields, validates the
    * update and asks before an empty query, then parses both and runs the update off the UI thread
    * with history around it. Both outcomes end the busy state, refresh and show a message.
    */
   @Override
   public void showUpdateDialog(boolean addCurrentQueryAsFilter) {
      if (checkReadOnly("document modification")) {
         return;
      }

      HistoryUtils.checkHistory(getShell(),
            getConnection(),
            getDatabaseName(),
            getCollectionName());

      List list = viewContainer.getSelectedDocuments();
      String presetQuery;

      // Several documents give an $in query. Example: ids 1, 2 and 3 give "{ _id: { $in: [1,2,3] }
      // }"; one document gives "{ _id: 1 }"; none leaves it empty.
      if (list.size() > 1) {
         StringBuilder sb = new StringBuilder();
         sb.append("{ _id: { $in: [");
         for(int i = 0; i < list.size(); i++) {
            sb.append(documentActions.format(((Document2) list.get(i)).getIdField(), OutputMode.FIELD_VALUE_ONLY));
            if (i < list.size() - 1) {
               sb.append(',');
            }
         }
         sb.append("] } }");

         presetQuery = sb.toString();
      } else if (list.size() == 1) {
         presetQuery = "{ _id: " + documentActions.format(((Document2) list.get(0)).getIdField(), OutputMode.FIELD_VALUE_ONLY) + " }";
      } else {
         presetQuery = "";
      }

      boolean isReadOnlyFlagEnabled = HistoryUtils.isReadOnlyFlagEnabled(getConnection());
      boolean isValueChangeHistoryEnabled = HistoryUtils.isValueChangeHistoryEnabled();
      boolean shouldPersistHistory = HistoryUtils.shouldPersistHistory(getConnection(), databaseName, collectionName);
      boolean isFieldHistoryEnabled = HistoryUtils.isFieldHistoryEnabled(getConnection());

      OperationOptions options = new OperationOptions();
      options.setValueChangeHistory(isValueChangeHistoryEnabled);
      options.setPersistHistory(shouldPersistHistory);
      options.setFieldHistory(isFieldHistoryEnabled);
      options.setReadOnlyFlag(isReadOnlyFlagEnabled);

      // The third argument tells the dialog whether the server is at least 4.2.0.
      UpdateDocumentsDialog dialog = new UpdateDocumentsDialog(
            getShell(),
            this::validateJson,
            getConnection().isAtLeast(ServerVersion.of(4, 2, 0)),
            true,
            options);
      dialog.setCollectionViewQuery(getDefaultQueryText());
      dialog.setSelectedDocuments(presetQuery);
      // Search-query mode when asked; otherwise selection mode if a selection query was built.
      if (addCurrentQueryAsFilter) {
         dialog.setQueryMode(UpdateQueryMode.SEARCH_QUERY);
      } else if (!presetQuery.isEmpty()) {
         dialog.setQueryMode(UpdateQueryMode.SELECTION);
      }

      StringBuilder updateJson = new StringBuilder();
      List selectedFields = viewContainer.getSelectedFields();
      int count = 0;
      if (selectedFields.isEmpty()) {
         dialog.setUpdateJson("{ $set: {} }");
      } else {
         // Each selected field other than documents and _id fields is rendered with its full path,
         // and the results are joined by commas inside one $set.
         updateJson.append("{ $set: {");
         boolean firstField = true;
         for(DocumentField field : (List<DocumentField>) selectedFields) {
            if (field instanceof Document2 || field.isIdField()) {
               continue;
            }
            if (!firstField) {
               updateJson.append(",");
            }
            updateJson.append(
                  documentActions.format(field, OutputMode.FIELD_WITH_FULL_PATHNAME));
            firstField = false;
            count++;
         }
         updateJson.append(" } }");
      }

      // No usable field came from the multi-selection: fall back to the single selected field,
      // again skipping documents and _id.
      if (count == 0) {
         // If no field was added as {$set: {...}} expression, use the selected field as fallback,
         // but avoid the _id field.
         DocumentField field = viewContainer.getSelectedField();
         if (field != null && !(field instanceof Document2) && !field.isIdField()) {
            updateJson = new StringBuilder();
            updateJson.append("{ $set: { ");
            updateJson.append(
                  documentActions.format(field, OutputMode.FIELD_WITH_FULL_PATHNAME));
            updateJson.append(" } }");
         }
      }
      dialog.setUpdateJson(updateJson.toString());

      if (dialog.open() != 0) {
         return;
      }

      // Validate JSON.
      try {
         // Validates the edited update before anything is sent.
         validateJson(dialog.getUpdateJson(), true);
      } catch(ParseFailure e) {
         MessageDialogs.showInfo(getShell(),
               "JSON Validation",
               "Update JSON is not valid:\n\n" + e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
         return;
      }

      if (ScriptText.isBlank(dialog.getUpdateJson())) {
         MessageDialogs.showInfo(getShell(), "Update Documents", "No update details were specified.");
         return;
      }
      // An empty query needs an explicit danger confirmation, since it matches every document.
      if (ScriptText.isBlank(dialog.getQueryJson()) && !MessageDialogs.confirmDanger(
            getShell(), "Update Documents",
            "You have specified an empty update query. This will update all documents in your collection!",
            "Update all documents")) {
         return;
      }

      // Validate query and update separately
      final Document docQuery;
      final Document docUpdate;
      try {
         // Both texts are parsed before the operation is built; a parse error stops here.
         docQuery = JsonConverter.parseQuery(dialog.getQueryJson());
         docUpdate = JsonConverter.parseUpdate(dialog.getUpdateJson(), true);
      } catch(ParseFailure e) {
         MessageDialogs.showInfo(getShell(),
               "Parse Error",
               "Invalid update JSON: " + e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
         return;
      }

      // Do the update.
      final Consumer updateSuccess = (Consumer<String>) msg ->
            DisplayDpi.runOnUiThread(() -> {
               // Both outcome handlers run on the UI thread, end the busy state and refresh before
               // showing their dialog.
               if (isDisposed()) {
                  return;
               }
               stopBusy();
               refresh();
               MessageDialogs.showInfo(getShell(), "Update Documents", msg);
            });

      final BiConsumer updateError = (BiConsumer<String, Throwable>) (msg, t) ->
            DisplayDpi.runOnUiThread(() -> {
               if (isDisposed()) {
                  return;
               }
               stopBusy();
               refresh();
               MessageDialogs.showErrorDetails(getShell(), "Update Documents", msg, t);
            });

      boolean isMulti = dialog.isMulti();
      boolean isUpsert = dialog.isUpsert();
      boolean isCaseSensitive = dialog.isCaseSensitive();

      // Operation record for history, carrying the same parameters as the update itself.
      Operation updateOp = new OperationBuilder()
            .connection(getConnection())
            .database(getDatabaseName())
            .collection(getCollectionName())
            .type(OperationType.Update)
            .kind(OperationKind.SomeQuery)
            .query(docQuery)
            .update(docUpdate)
            .multi(isMulti)
            .readOnly(isReadOnly())
            .caseSensitive(isCaseSensitive)
            .upsert(isUpsert)
            .build();

      // Records history, runs the update, then completes the entry with the update result.
      OperationRunner.runAsync(() -> {
         Optional historyEntry = (Optional) OperationRunner.join(OperationHooks.record(updateOp, Optional.of(options)));
         UpdateResult r = (UpdateResult) OperationRunner.join(documentActions.updateDocuments(getConnection(), databaseName, collectionName, docQuery, docUpdate, isMulti, isUpsert, isCaseSensitive));
         historyEntry.ifPresent((Consumer<OperationResult>) entry -> OperationHooks.complete(updateOp, entry, r));
         return r;
      }).handle((result, e) -> {
         if (e != null) {
            updateError.accept("Failed to remove documents", e);
         } else {
            updateSuccess.accept(result.getModifiedCount() + " documents updated.");
         }
         return null;
      });

      // The status follows the async start; with no task to cancel, cancelOnClose stays false.
      showStatusDelayed("Updating documents", true, false);
      cancelOnClose = false;
   }

   /**
    * Same shape as showUpdateDialog for deletes. With one document selected, the preset query
    * becomes an equality on each selected field rendered with its full path, a selected document
    * standing for its _id, and only the first _id kept.
    */
   @Override
   public void showDeleteDialog(boolean addCurrentQueryAsFilter) {
      if (checkReadOnly("document removal")) {
         return;
      }

      HistoryUtils.checkHistory(getShell(),
            getConnection(),
            getDatabaseName(),
            getCollectionName());

      String presetQuery;
      // Set query object.
      List list = viewContainer.getSelectedDocuments();
      // If more than one document is selected, add a selection query as default text.
      if (list.size() > 1) {
         StringBuilder sb = new StringBuilder();
         sb.append("{ _id: { $in: [");
         for(int i = 0; i < list.size(); i++) {
            sb.append(documentActions.format(((Document2) list.get(i)).getIdField(), OutputMode.FIELD_VALUE_ONLY));
            if (i < list.size() - 1) {
               sb.append(',');
            }
         }
         sb.append("] } }");

         presetQuery = sb.toString();
      } else if (list.size() == 1) {
         List<DocumentField> docFields = viewContainer.getSelectedFields();

         if (docFields.isEmpty()) {
            presetQuery = "";
         } else {
            int count = 0;
            boolean firstField = true;
            boolean idFound = false;

            StringBuilder sb = new StringBuilder();
            sb.append("{ ");
            for(DocumentField field : docFields) {
               // A whole document contributes its _id field.
               if (field instanceof Document2) {
                  field = ((Document2) field).getIdField();
               }

               if (field == null) {
                  continue;
               }

               if (field.isIdField()) {
                  if (idFound) {
                     continue;
                  }
                  idFound = true;
               }

               if (!firstField) {
                  sb.append(",");
               }

               sb.append(documentActions.format(field, OutputMode.FIELD_WITH_FULL_PATHNAME));

               firstField = false;
               count++;
            }
            sb.append(" }");

            // No field qualified: fall back to the single selected field if it is not a document.
            if (count == 0) {
               DocumentField field = viewContainer.getSelectedField();

               if (field != null && !(field instanceof Document2)) {
                  sb = new StringBuilder();
                  sb.append("{ ");
                  sb.append(documentActions.format(field, OutputMode.FIELD_WITH_FULL_PATHNAME));
                  sb.append(" }");
               }
            }

            presetQuery = sb.toString();
         }
      } else {
         presetQuery = "";
      }

      boolean isReadOnlyFlagEnabled = HistoryUtils.isReadOnlyFlagEnabled(getConnection());
      boolean isValueChangeHistoryEnabled = HistoryUtils.isValueChangeHistoryEnabled();
      boolean shouldPersistHistory = HistoryUtils.shouldPersistHistory(getConnection(), databaseName, collectionName);
      boolean isFilterHistoryEnabled = HistoryUtils.isFilterHistoryEnabled(getConnection());

      OperationOptions options = new OperationOptions();
      options.setValueChangeHistory(isValueChangeHistoryEnabled);
      options.setPersistHistory(shouldPersistHistory);
      options.setFilterHistory(isFilterHistoryEnabled);
      options.setReadOnlyFlag(isReadOnlyFlagEnabled);

      DeleteDocumentsDialog dialog = new DeleteDocumentsDialog(
            getShell(),
            this::validateJson,
            options);
      dialog.setCollectionViewQuery(getDefaultQueryText());
      dialog.setSelectedDocuments(presetQuery);
      if (addCurrentQueryAsFilter) {
         dialog.setQueryMode(DeleteQueryMode.SEARCH_QUERY);
      } else if (!presetQuery.isEmpty()) {
         dialog.setQueryMode(DeleteQueryMode.SELECTION);
      }
      if (dialog.open() != 0) {
         return;
      }

      // Do the remove.
      final Consumer removeSuccess = (Consumer<String>) msg -> DisplayDpi.runOnUiThread(() -> {
         if (isDisposed()) {
            return;
         }
         stopBusy();
         refresh();
         MessageDialogs.showInfo(getShell(), "Delete Documents", msg);
      });
      final BiConsumer removeError = (BiConsumer<String, Throwable>) (msg, t) -> DisplayDpi.runOnUiThread(() -> {
         if (isDisposed()) {
            return;
         }
         stopBusy();
         refresh();
         MessageDialogs.showErrorDetails(getShell(), "Delete Documents", msg, t);
      });

      // An empty query needs a danger confirmation.
      if (ScriptText.isBlank(dialog.getQueryJson()) && !MessageDialogs.confirmDanger(
            getShell(), "Delete Documents",
            "You have specified an empty remove query. This will delete all documents in your collection!",
            "Delete all documents")) {
         return;
      }

      final Document docQuery;
      try {
         DocumentParser parser = new DocumentParser();
         // Parsed and converted to a BSON Document; a parse error stops before any status is
         // shown.
         docQuery = DocumentConverter.toDocument(parser.parse(dialog.getQueryJson(), false));
      } catch(ParseFailure e) {
         MessageDialogs.showInfo(
               getShell(),
               "Parse Error",
               "Invalid remove JSON: " + e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
         return;
      }

      // Here the status is shown before the async start.
      showStatusDelayed("Deleting documents", true, false);
      cancelOnClose = false;

      Operation removeOp = new OperationBuilder().connection(getConnection())
            .database(getDatabaseName())
            .collection(getCollectionName())
            .type(OperationType.Delete)
            .readOnly(isReadOnly())
            .query(docQuery)
            .build();
      // Records history, deletes, then completes the entry with the deletion result.
      OperationRunner.runAsync(() -> {
         Optional historyEntry = (Optional) OperationRunner.join(OperationHooks.record(removeOp, Optional.of(options)));
         DeleteResult r = (DeleteResult) OperationRunner.join(documentActions.deleteDocuments(getConnection(), databaseName, collectionName, docQuery));
         historyEntry.ifPresent((Consumer<OperationResult>) entry -> OperationHooks.complete(removeOp, entry, r));
         return r;
      }).handle((result, e) -> {
         if (e != null) {
            removeError.accept("Failed to delete (all) documents: 0 documents deleted", e);
         } else {
            removeSuccess.accept(result.getDeletedCount() + " document(s) deleted.");
         }
         return null;
      });
   }

   /**
    * Each view's search needs its own feature. dontToggle forces the bar open; otherwise it flips.
    */
   @Override
   public void toggleSearch(boolean dontToggle) {
      if (isTableView() && !AppEnvironment.verifyFeature(getShell(), AppFeature.TABLE_VIEW_SEARCH)) {
         return;
      }
      if (isTreeView() && !AppEnvironment.verifyFeature(getShell(), AppFeature.TREE_VIEW_SEARCH)) {
         return;
      }
      SearchBar searchBar = viewContainer.getSearchBar();
      // Toggled from button click on collection view toolbar
      // or Ctrl+F is pressed within collection view
      if (searchBar != null) {
         searchBar.setShown(dontToggle || !searchBar.isShown(), false);
      }
   }

   /**
    * Guards, then the rename dialog; a status appears only if the rename started.
    */
   @Override
   public void renameSelectedField() {
      if (!AppEnvironment.checkFeature(getShell(), AppFeature.RENAME_FIELD)) {
         return;
      }
      if (checkReadOnly("document modification")) {
         return;
      }
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }

      final DocumentField field = viewContainer.getSelectedField();
      if (field == null) {
         return;
      }
      HistoryUtils.checkHistory(getShell(),
            getConnection(),
            getDatabaseName(),
            getCollectionName());

      if (showRenameDialog(getConnection(),
            databaseName,
            collectionName,
            this,
            field,
            getQueryText(),
            getShell(),
            documentActions,
            valueFormatter)) {
         showStatus("Renaming field '" + field.getPath() + "'");
      }
   }

   /**
    * Validates and opens the rename dialog, then confirms overwrites. Scope choices are offered
    * only outside arrays, and the query option only with a non-empty query. In current-document
    * scope the user is warned only if a sibling already has the new name; for wider scopes the
    * warning always appears, and accepting it also asks for a refresh.
    */
   public static boolean showRenameDialog(
         final Connection connection,
         final String database,
         final String collection,
         final ResultsView view,
         final DocumentField field,
         final String query,
         final Shell shell,
         final DocumentActions actions,
         final Formatter formatter) {
      // The actions object can report read-only on its own, so the static entry points check it
      // even without a view.
      if (actions.isReadOnly()) {
         MessageDialogs.showError(shell,
               "Read-Only Lock",
               "This action is not allowed, Read-only lock has been enabled.");
         return false;
      }

      final String title = "Rename Field";

      final DocumentField parent = field.getParent();
      // Renaming needs an object parent.
      if (parent == null || !(parent instanceof DocumentArray)) {
         MessageDialogs.showError(shell, title, "Field has no Object parent");
         return false;
      }

      if (parent.getDocumentId() == null) {
         MessageDialogs.showError(shell, title, "_id field is currently excluded.");
         return false;
      }

      boolean isReadOnlyFlagEnabled = HistoryUtils.isReadOnlyFlagEnabled(connection);
      boolean isValueChangeHistoryEnabled = HistoryUtils.isValueChangeHistoryEnabled();
      boolean shouldPersistHistory = HistoryUtils.shouldPersistHistory(connection, database, collection);
      boolean isFieldHistoryEnabled = HistoryUtils.isFieldHistoryEnabled(connection);

      OperationOptions options = new OperationOptions();
      options.setValueChangeHistory(isValueChangeHistoryEnabled);
      options.setPersistHistory(shouldPersistHistory);
      options.setFieldHistory(isFieldHistoryEnabled);
      options.setReadOnlyFlag(isReadOnlyFlagEnabled);

      final boolean notInArray = field.getEnclosingArray() == null;
      RenameDialog dialog = new RenameDialog(shell, formatter);
      dialog.setOptions(options);
      if (dialog.open(
            (DocumentArray) parent,
            field.getName(),
            field.getValue(),
            field.getType(),
            notInArray && !Strings.isNullOrEmpty(query),
            notInArray) != 0) {
         return false;
      }
      final String newName = dialog.getFieldName();
      final UpdateScope scope = dialog.getScope();

      // Ask for confirmation if the field would overwrite an existing one.
      String confirmMessage = null;
      // Several clashing siblings still yield one warning.
      if (scope == UpdateScope.CURRENT_DOCUMENT) {
         for(DocumentField sibling : (Collection<DocumentField>) field.getSiblings()) {
            if (sibling.getName()
                  .equals(newName)) {
               confirmMessage = String.format(
                     "Warning: A field with name '%s' already exists. Do you want to overwrite it with the content of field '%s'?",
                     newName,
                     field.getName()
               );
            }
         }
      } else {
         confirmMessage = String.format(
               "Warning: You are overwriting multiple documents. If a field with name '%s' already exists in any of the documents, it will be automatically overwritten with the content of field '%s'.",
               newName,
               field.getName()
         );
      }

      if (confirmMessage != null && !MessageDialogs.confirmWarning(shell, "Warning", confirmMessage, IDialogConstants.OK_LABEL)) {
         return false;
      }
      if (confirmMessage != null) {
         MessageDialogs.showInfo(shell, "Refresh View", "Please refresh the view to see the change.");
      }

      // The rename carries the query, new name, scope and history options.
      return actions.renameFieldAcross(connection, database, collection, view, field, query, newName, scope, options);
   }

   /**
    * Returns the new field name when the add started and null if the dialog was cancelled; the
    * result of actions.addField is passed through.
    */
   public static String showAddFieldDialog(
         final Connection connection,
         final String database,
         final String collection,
         final ResultsView view,
         final DocumentArray object,
         final String query,
         final Shell shell,
         final DocumentActions actions,
         final Formatter formatter) {
      AddFieldDialog dialog = new AddFieldDialog(shell, formatter);
      boolean notInArray = object.getEnclosingArray() == null;
      if (dialog.open(object, notInArray && !Strings.isNullOrEmpty(query), notInArray) != 0) {
         return null;
      }

      return actions.addField(
            connection,
            database,
            collection,
            view,
            object,
            query,
            dialog.getFieldType(),
            dialog.getFieldName(),
            dialog.getValue(),
            dialog.getScope());
   }

   @Override
   public void addFieldToSelection() {
      if (!AppEnvironment.checkFeature(getShell(), AppFeature.ADD_FIELD)) {
         return;
      }
      if (checkReadOnly("document modification")) {
         return;
      }
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }
      DocumentField field = viewContainer.getSelectedField();

      if (field == null) {
         return;
      }
      // A plain value stands for its parent, so the new field goes beside it.
      if (!(field instanceof DocumentArray) && !(field instanceof ArrayNode)) {
         field = field.getParent();
      }

      HistoryUtils.checkHistory(getShell(),
            getConnection(),
            getDatabaseName(),
            getCollectionName());

      // Objects get a field dialog; arrays get an element dialog.
      if (field instanceof DocumentArray) {
         String fieldName = showAddFieldDialog(
               getConnection(),
               databaseName,
               collectionName,
               this,
               (DocumentArray) field,
               getQueryText(),
               getShell(),
               documentActions,
               valueFormatter);

         if (fieldName != null) {
            showStatus("Adding field '" + fieldName + "'");
         }
      } else if (field instanceof ArrayNode
            && showAddElementDialog(
                  getConnection(),
                  databaseName,
                  collectionName,
                  this,
                  (ArrayNode) field,
                  getShell(),
                  documentActions,
                  valueFormatter)) {
         showStatus("Adding element to '" + field.getPath() + "'");
      }
   }

   @Override
   public void addElementToColumn() {
      if (!AppEnvironment.checkFeature(getShell(), AppFeature.ADD_FIELD)) {
         return;
      }
      if (checkReadOnly("document modification")) {
         return;
      }
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }

      HistoryUtils.checkHistory(getShell(),
            getConnection(),
            getDatabaseName(),
            getCollectionName());
      // Acts only when the table reports a selected array.
      TableViewPanel table = viewContainer.getTableView();
      if (table.getSelectedArray() != null) {
         ArrayNode arr = table.getSelectedArray();
         if (arr == null) {
            return;
         }
         if (showAddElementDialog(
               getConnection(),
               databaseName,
               collectionName,
               this,
               arr,
               getShell(),
               documentActions,
               valueFormatter)) {
            showStatus("Adding element to '" + arr.getPath() + "'");
         }
      }
   }

   /**
    * The value type defaults to the last element's type, or STRING for an empty array; an array
    * ending in a number preselects that number's type.
    */
   public static boolean showAddElementDialog(
         final Connection connection,
         final String database,
         final String collection,
         final ResultsView view,
         final ArrayNode arr,
         final Shell shell,
         final DocumentActions actions,
         final Formatter formatter) {
      if (actions.isReadOnly()) {
         MessageDialogs.showError(shell,
               "Read-Only Lock",
               "This action is not allowed, Read-only lock has been enabled.");
         return false;
      }

      final String title = "Failed to add element";

      if (arr.getDocumentId() == null) {
         view.reportError(title, new Exception("_id field is currently excluded."));
         return false;
      }

      List elements = arr.getElements();
      FieldType type = FieldType.STRING;

      if (!elements.isEmpty()) {
         DocumentField lastElement = (DocumentField) elements.get(elements.size() - 1);
         type = lastElement.getType();
      }

      boolean isReadOnlyFlagEnabled = HistoryUtils.isReadOnlyFlagEnabled(connection);
      boolean isValueChangeHistoryEnabled = HistoryUtils.isValueChangeHistoryEnabled();
      boolean shouldPersistHistory = HistoryUtils.shouldPersistHistory(connection, database, collection);
      boolean isFieldHistoryEnabled = HistoryUtils.isFieldHistoryEnabled(connection);

      OperationOptions options = new OperationOptions();
      options.setValueChangeHistory(isValueChangeHistoryEnabled);
      options.setPersistHistory(shouldPersistHistory);
      options.setFieldHistory(isFieldHistoryEnabled);
      options.setReadOnlyFlag(isReadOnlyFlagEnabled);

      AddElementDialog dialog = new AddElementDialog(shell, formatter, type, options);
      if (dialog.open(arr.getPath()) != 0) {
         return false;
      }

      return actions.addElement(
            connection,
            database,
            collection,
            view,
            arr,
            dialog.getFieldType(),
            dialog.getValue(),
            options);
   }

   /**
    * A whole document is deleted instead. An array element is removed from the middle or from an
    * end, each with its own confirmation; other fields go through the remove-field dialog with the
    * view's query, skip and limit.
    */
   @Override
   public void removeSelectedField() {
      if (!AppEnvironment.checkFeature(getShell(), AppFeature.REMOVE_FIELD)) {
         return;
      }
      if (checkReadOnly("document modification")) {
         return;
      }
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }

      final DocumentField field = viewContainer.getSelectedField();
      if (field == null) {
         return;
      }

      // Whole documents are deleted instead.
      if (field instanceof Document2) {
         deleteDocument();
         return;
      }

      HistoryUtils.checkHistory(getShell(),
            getConnection(),
            getDatabaseName(),
            getCollectionName());

      if (field.isArrayElement()) {
         DocumentField parent = field.getParent();
         if (parent instanceof ArrayNode) {
            ArrayNode arr = (ArrayNode) parent;

            boolean isReadOnlyFlagEnabled = HistoryUtils.isReadOnlyFlagEnabled(getConnection());
            boolean isValueChangeHistoryEnabled = HistoryUtils.isValueChangeHistoryEnabled();
            boolean shouldPersistHistory = HistoryUtils.shouldPersistHistory(getConnection(), databaseName, collectionName);
            boolean isFieldHistoryEnabled = HistoryUtils.isFieldHistoryEnabled(getConnection());

            OperationOptions options = new OperationOptions();
            options.setValueChangeHistory(isValueChangeHistoryEnabled);
            options.setPersistHistory(shouldPersistHistory);
            options.setFieldHistory(isFieldHistoryEnabled);
            options.setReadOnlyFlag(isReadOnlyFlagEnabled);

            boolean removed;
            // Example: in a three-element array removing the first or third element uses end
            // removal, with last set for the third; removing the second uses removal by name.
            if (arr.getFirst() != field && arr.getLast() != field) {
               if (!confirmRemoveElement(getShell(), field.getName(), options)) {
                  return;
               }
               removed = documentActions.removeElement(getConnection(), databaseName, collectionName, this, arr, field.getName(), options);
            } else {
               if (!confirmRemoveEndElement(getShell(), arr.getLast() == field, options)) {
                  return;
               }
               removed = documentActions.removeEndElement(getConnection(), databaseName, collectionName, this, arr,
                     arr.getLast() == field, field.getName(), options);
            }
            // Status only if removal started.
            if (removed) {
               showStatus("Removing element " + field.getName() + " from '" + arr.getPath() + "'");
            }
         }
      } else if (showRemoveFieldDialogWithQuery(
            getConnection(),
            databaseName,
            collectionName,
            this,
            field,
            getShell(),
            documentActions,
            getDefaultQueryText(),
            getDefaultSkip(),
            getDefaultLimit())) {
         showStatus("Removing field '" + field.getPath() + "'");
      }
   }

   public Composite getToolbarComposite() {
      return toolbarComposite;
   }

   /**
    * Same as showRemoveFieldDialogWithQuery without query, skip or limit, so those options are not
    * offered.
    */
   public static boolean showRemoveFieldDialog(
         final Connection connection,
         final String database,
         final String collection,
         final ResultsView view,
         final DocumentField field,
         final Shell shell,
         final DocumentActions actions) {
      return showRemoveFieldDialogWithQuery(connection, database, collection, view, field, shell, actions, "", 0, 0);
   }

   /**
    * Offers skip and limit only when positive. The dialog's choice picks the query: 0 gives null,
    * 1 gives "{}", 2 the view's query, and any other index is logged and aborts. Skip and limit
    * are passed only when chosen, otherwise 0.
    */
   public static boolean showRemoveFieldDialogWithQuery(
         final Connection connection,
         final String database,
         final String collection,
         final ResultsView view,
         final DocumentField field,
         final Shell shell,
         final DocumentActions actions,
         final String defaultQuery,
         final int defaultSkip,
         final int defaultLimit) {
      if (actions.isReadOnly()) {
         MessageDialogs.showError(shell,
               "Read-Only Lock",
               "This action is not allowed, Read-only lock has been enabled.");
         return false;
      }

      final String title = "Remove Field";

      final DocumentField parent = field.getParent();
      if (parent == null || !(parent instanceof DocumentArray)) {
         view.reportError(title, new Exception("Removed field has no object parent"));
         return false;
      }

      if (field.getDocumentId() == null) {
         view.reportError(title, new Exception("_id field is currently excluded."));
         return false;
      }

      boolean isReadOnlyFlagEnabled = HistoryUtils.isReadOnlyFlagEnabled(connection);
      boolean isValueChangeHistoryEnabled = HistoryUtils.isValueChangeHistoryEnabled();
      boolean shouldPersistHistory = HistoryUtils.shouldPersistHistory(connection, database, collection);
      boolean isFieldHistoryEnabled = HistoryUtils.isFieldHistoryEnabled(connection);

      OperationOptions options = new OperationOptions();
      options.setValueChangeHistory(isValueChangeHistoryEnabled);
      options.setPersistHistory(shouldPersistHistory);
      options.setFieldHistory(isFieldHistoryEnabled);
      options.setReadOnlyFlag(isReadOnlyFlagEnabled);

      RemoveFieldDialog dialog = new RemoveFieldDialogBuilder(shell, field.getName()).query(defaultQuery)
            .withSkipOption(defaultSkip > 0)
            .withLimitOption(defaultLimit > 0)
            .build();
      dialog.setOptions(options);
      if (dialog.open() != 0) {
         return false;
      }

      int queryIndex = dialog.getQueryIndex();
      boolean applyLimit = dialog.isApplyLimit();
      boolean applySkip = dialog.isApplySkip();

      // Choose query to use.
      final String query;
      switch (queryIndex) {
         case 0:
            query = null;
            break;
         case 1:
            query = "{}";
            break;
         case 2:
            query = defaultQuery;
            break;
         default:
            Logger.warn("Invalid selection index: " + queryIndex);
            return false;
      }
      return actions.removeField(
            connection,
            database,
            collection,
            view,
            field,
            query,
            applyLimit ? defaultLimit : 0,
            applySkip ? defaultSkip : 0, options);
   }

   /**
    * Confirmation for a middle element; true for the first button. The numeric argument differs
    * from the end-element variant and is passed through as is.
    */
   public static boolean confirmRemoveElement(Shell shell, String fieldName, OperationOptions options) {
      String labelText = "Remove element " + fieldName + "?";
      return new ConfirmRemoveDialog(shell, labelText, 8, options).open() == 0;
   }

   public static boolean confirmRemoveEndElement(Shell shell, boolean last, OperationOptions options) {
      String labelText = "Remove " + (last ? "last" : "first") + " element?";
      return new ConfirmRemoveDialog(shell, labelText, 4, options).open() == 0;
   }

   /**
    * Feature check, then removal of the selected fields and elements.
    */
   @Override
   public void removeSelectedItems() {
      if (!AppEnvironment.checkFeature(getShell(), AppFeature.REMOVE_FIELD)) {
         return;
      }

      removeSelection(false);
   }

   /**
    * Removal treating the selection as whole documents.
    */
   final void removeSelectedDocuments() {
      removeSelection(true);
   }

   /**
    * Collects the selection into documents, per-document fields and array element indices, plus a
    * summary. When no field is involved the documents are deleted by an _id filter with history;
    * otherwise documentActions removes the mixed selection without a history record. The callback
    * updates the local model on the UI thread.
    */
   void removeSelection(boolean wholeDocument) {
      if (checkReadOnly("document modification")) {
         return;
      }
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }

      List selectedItems;
      if (wholeDocument) {
         selectedItems = viewContainer.getSelectedDocuments();
      } else {
         selectedItems = viewContainer.getSelectedFields();
      }

      if (selectedItems == null || selectedItems.size() < 1) {
         return;
      }

      LinkedHashSet selectedDocs = new LinkedHashSet<>();
      LinkedHashMap selectedElements = new LinkedHashMap<>();
      ChangeSummary summary = new ChangeSummary();
      documentActions.collectSelection(
            selectedItems,
            selectedDocs,
            selectedElements,
            summary);

      // Whole-document deletion only when the summary counts no fields.
      boolean deleteDocument = summary.fieldCount == 0;

      // Example: 2 documents plus 3 fields from one other document read "You are about to delete",
      // "2 full document(s)", "3 field(s) or element(s) from 1 document(s)" on separate lines.
      String labelText = "You are about to delete\n";
      if (summary.fullDocuments > 0) {
         labelText += summary.fullDocuments + " full document(s)\n";
      }
      if (summary.fieldCount > 0) {
         labelText +=
               summary.fieldCount + " field(s) or element(s) from " + summary.documentCount + " document(s)\n";
      }

      if (deleteDocument) {
         HistoryUtils.checkHistory(getShell(),
               getConnection(),
               getDatabaseName(),
               getCollectionName());
      }

      boolean isReadOnlyFlagEnabled = HistoryUtils.isReadOnlyFlagEnabled(getConnection());
      boolean isValueChangeHistoryEnabled = HistoryUtils.isValueChangeHistoryEnabled();
      boolean shouldPersistHistory = HistoryUtils.shouldPersistHistory(getConnection(), databaseName, collectionName);
      boolean isFilterHistoryEnabled = HistoryUtils.isFilterHistoryEnabled(getConnection());

      OperationOptions options = new OperationOptions();
      options.setValueChangeHistory(isValueChangeHistoryEnabled);
      options.setPersistHistory(shouldPersistHistory);
      options.setFilterHistory(isFilterHistoryEnabled);
      options.setReadOnlyFlag(isReadOnlyFlagEnabled);

      ConfirmDialog isDelete = new ConfirmDialog(
            getShell(),
            deleteDocument ? "Delete Selected Documents" : "Delete Selected Items",
            labelText,
            new String[] { deleteDocument ? "&Delete Documents" : "&Delete Items", "&Cancel" },
            options);

      if (isDelete.open() != 0) {
         return;
      }

      // On error it reports, refreshes and stops. Otherwise deleted documents leave the added list
      // or the cache and the count, the page is renumbered, removed fields leave their parent
      // objects with FIELD_REMOVED, and array elements go in reverse list order before reindexing
      // and ELEMENT_REMOVED.
      final Callback callback = (throwable, docs, docAndNodes) -> {
         Display display = getDisplay();
         if (display != null && !display.isDisposed()) {
            display.asyncExec(() -> {
               if (isDisposed()) {
                  return;
               }
               stopBusy();

               if (throwable != null) {
                  reportError("Failed to delete selected items", (Throwable) throwable);
                  refresh();
                  return;
               }
               DocumentList dList = viewContainer.getDocuments();
               for(final Document2 document : (Collection<Document2>) docs) {
                  if (document.added) {
                     addedDocuments.remove(document);
                  } else {
                     // Remove document from pagination.
                     pagination.remove(document);
                     if (currentResult != null) {
                        currentResult.decrementCount();
                     }
                  }
                  if (dList != null) {
                     dList.remove(document);
                  }
               }
               numberDocuments(dList);

               refreshDocumentList(null);

               Map nodes = (Map) docAndNodes;
               for(final Document2 document : (Set<Document2>) nodes.keySet()) {
                  Pair docPair = (Pair) nodes.get(document);
                  for(final DocumentField field : (List<DocumentField>) (List) docPair.getFirst()) {
                     DocumentField parent = field.getParent();

                     if (parent instanceof DocumentArray) {
                        ((DocumentArray) parent).removeField(field);

                        // Trigger an event.
                        fireChange(parent, ChangeEvent.FIELD_REMOVED);
                     }
                  }
                  for(final ArrayNode arr : (Set<ArrayNode>) ((Map) docPair.getSecond()).keySet()) {
                     List indices = (List) ((Map) docPair.getSecond()).get(arr);
                     // Remove the elements in descending order.
                     for(int i = indices.size() - 1; i >= 0; i--) {
                        // Walks the list backwards so lower indices stay valid: with [1, 3], 3
                        // goes before 1, whereas removing 1 first would have shifted the old 3 to
                        // 2.
                        arr.removeElement((Integer) indices.get(i));
                     }
                     // Renumbers the remaining elements.
                     arr.reindex();

                     // Trigger an event.
                     fireChange(arr, ChangeEvent.ELEMENT_REMOVED);
                  }
               }
            });
            return;
         }
      };

      if (deleteDocument) {
         // Documents without an id leave the filter empty; then nothing is deleted and only an
         // error is logged.
         Optional optional = createIdsFilter(selectedDocs);

         if (optional.isPresent()) {
            showStatus("Removing selected items");

            Document filter = (Document) optional.get();

            Operation removeOp = new OperationBuilder().connection(getConnection())
                  .database(getDatabaseName())
                  .collection(getCollectionName())
                  .type(OperationType.Delete)
                  .readOnly(isReadOnly())
                  .query(filter)
                  .build();
            OperationRunner.runAsync(() -> {
               Optional historyEntry = (Optional) OperationRunner.join(OperationHooks.record(removeOp, Optional.of(options)));
               JobResult r = (JobResult) OperationRunner.join(documentActions.removeSelection(getConnection(), databaseName, collectionName, selectedDocs, selectedElements));
               if (!r.isFailed()) {
                  historyEntry.ifPresent((Consumer<OperationResult>) entry -> OperationHooks.complete(removeOp, entry, r.getValue()));
               }
               return r;
            }).handle((result, e) -> {
               if (e != null) {
                  callback.accept(e, selectedDocs, selectedElements);
               } else if (result.isFailed()) {
                  callback.accept(result.getError(), selectedDocs, selectedElements);
               } else {
                  callback.accept(null, selectedDocs, selectedElements);
               }
               return null;
            });
         } else {
            Logger.error("Given documents don't have an id, skipping for deletion. \n" + selectedDocs);
         }
      } else {
         // No history here; showStatus follows the call.
         documentActions.removeSelection(getConnection(),
               databaseName,
               collectionName,
               selectedDocs,
               selectedElements).handle((result, e) -> {
            if (e == null && result.isFailed()) {
               callback.accept(result.getError(), selectedDocs, selectedElements);
            } else {
               callback.accept(e, selectedDocs, selectedElements);
            }
            return null;
         });
         showStatus("Removing selected items");
      }
   }

   /**
    * Acts only when a column is selected and the clicked cell holds no field but belongs to a row,
    * that is, an empty cell. The column path yields the dotted name, the parent chain and the new
    * field's name, and the value is added with the chosen scope through addValueWithOptions.
    */
   @Override
   public void editTableCell() {
      if (!AppEnvironment.checkFeature(getShell(), AppFeature.EDIT_VALUE_TYPE)) {
         return;
      }
      if (checkReadOnly("document modification")) {
         return;
      }
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }
      TableViewPanel table = viewContainer.getTableView();
      DocumentField field = table.getSelectedField();
      DocumentField contextField = table.getContextField();

      // no selection or entire row selected.
      if (!table.getSelectedColumn().isPresent()) {
         return;
      }
      ColumnState state = (ColumnState) table.getSelectedColumn().get();

      // part of row selected.
      if (field == null && contextField != null) {
         FieldType fieldType = state.getFieldType();
         StringBuilder fullFieldName = new StringBuilder();
         List parentFields = new ArrayList<>();

         String tmp = "";
         // Example: column path a.b.c gives the dotted name "a.b.c", parent fields a and b, and
         // the new name c.
         for(ColumnPathSegment segment : (List<ColumnPathSegment>) state.getPath().getSegments()) {
            tmp = segment.getName();
            fullFieldName.append(tmp);
            fullFieldName.append('.');
            parentFields.add(
                  new DocumentField(segment.getName(), (FieldType) segment.getFieldType()
                        .orElse(null)));
         }
         // Drops the trailing dot.
         fullFieldName.setLength(fullFieldName.length() - 1);

         if (!parentFields.isEmpty()) {
            parentFields.remove(parentFields.size() - 1); // Get parent fields
         }

         boolean isReadOnlyFlagEnabled = HistoryUtils.isReadOnlyFlagEnabled(getConnection());
         boolean isValueChangeHistoryEnabled = HistoryUtils.isValueChangeHistoryEnabled();
         boolean shouldPersistHistory = HistoryUtils.shouldPersistHistory(getConnection(), databaseName, collectionName);
         boolean isFieldHistoryEnabled = HistoryUtils.isFieldHistoryEnabled(getConnection());

         OperationOptions options = new OperationOptions();
         options.setValueChangeHistory(isValueChangeHistoryEnabled);
         options.setPersistHistory(shouldPersistHistory);
         options.setFieldHistory(isFieldHistoryEnabled);
         options.setReadOnlyFlag(isReadOnlyFlagEnabled);

         final EditTableColumnDialog dialog = new EditTableColumnDialog(getShell(), valueFormatter);
         dialog.setOptions(options);
         // Scope choices are offered only outside arrays; getQueryText is compared to null, so an
         // empty query still enables the query option.
         final boolean notInArray = contextField.getEnclosingArray() == null;
         if (dialog.open(
               contextField,
               fullFieldName.toString(),
               valueFormatter.defaultValueText(fieldType),
               fieldType,
               notInArray && getQueryText() != null,
               notInArray) != 0) {
            return;
         }

         addValueWithOptions(
               contextField,
               parentFields,
               0,
               tmp,
               dialog.getFieldType(),
               dialog.getValue(),
               dialog.getScope(), options);
         return;
      }
   }

   /**
    * Adds a column to the table only; nothing is written to the database here. Names containing a
    * dot are refused.
    */
   @Override
   public void addTableColumn() {
      if (!AppEnvironment.checkFeature(getShell(), AppFeature.ADD_FIELD)) {
         return;
      }
      if (checkReadOnly("document modification")) {
         return;
      }
      if (operationRunning) {
         MessageDialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
         return;
      }
      final AddTableColumnDialog dialog = new AddTableColumnDialog(getShell());
      final int open = dialog.open();
      // Focus returns to the shell after the dialog closes.
      DisplayDpi.restoreFocus(getShell());
      if (open != 0) {
         return;
      }
      final String newFieldName = dialog.getFieldName();
      final FieldType newFieldType = dialog.getFieldType();
      if (newFieldName.indexOf('.') >= 0) {
         MessageDialogs.showError(getShell(), "Add Table Column", "Field names cannot contain a '.'");
         return;
      }
      if (newFieldName != null && !newFieldName.isEmpty()) {
         viewContainer.getTableView().addColumn(newFieldName, newFieldType);
      }
   }

   @Override
   public void onTabActivated() {}

   /**
    * Returns the last busy JSON editor window and the number of busy ones.
    *
    * @return A pair containing a busy {@link JsonEditorDialog} (that may be {@code null}) and the number of busy JSON editors.
    */
   public Pair getBusyEditor() {
      // Counts editors reporting busy and returns the last one found with the count. Example: two
      // busy editors give (one of them, 2); none gives (null, 0).
      JsonEditorDialog dialog = null;
      int count = 0;
      for(JsonEditorDialog editor : (Collection<JsonEditorDialog>) jsonEditors.values()) {
         if (editor.isBusy()) {
            count++;
            dialog = editor;
         }
      }

      return new Pair(dialog, Integer.valueOf(count));
   }

   @Override
   public void viewDocument() {
      // Get the context menu document.
      DocumentField node = viewContainer.getContextField();
      if (node == null || node.getDocument() == null) {
         return;
      }
      final Document2 document = node.getDocument();
      if (document == null) {
         return;
      }

      // One viewer per document; a second request activates the existing window. The viewer
      // renders the document in whichever export format it asks for, and its close callback
      // removes the entry.
      if (jsonViewers.containsKey(document)) {
         // We already opened a JSON viewer window.
         ((JsonViewerDialog) jsonViewers.get(document)).getShell()
               .setActive();
         return;
      }

      final JsonViewerDialog viewer = new JsonViewerDialog(getShell(),
            (Function<ExportFormat, String>) format -> new DocumentReader().withFormat(format)
                  .write(document, OutputMode.NONE).text,
            () -> jsonViewers.remove(document));
      jsonViewers.put(document, viewer);
      viewer.setTitle("Document JSON Viewer");
      viewer.setDocument(document);
      viewer.open();
   }

   /**
    * Opens the JSON editor for the currently selected document.
    */
   @Override
   public void editDocument() {
      if (checkReadOnly("document modification")) {
         return;
      }
      // Opens the editor at the start of the text.
      editDocumentAt(0, 0);
   }

   /**
    * Fetches a fresh copy by _id before editing. Requires the _id field, shows a status, sets
    * cancellation on close and makes the fetch the current task without updating lastQuery. On
    * arrival the busy state ends and the editor opens, or an error is shown.
    */
   @Override
   public void editDocumentAt(final int line, final int column) {
      if (checkReadOnly("document modification")) {
         return;
      }

      // Get the context menu document.
      DocumentField node = viewContainer.getContextField();
      if (node == null || node.getDocument() == null) {
         return;
      }
      final Document2 document = node.getDocument();
      if (document == null) {
         return;
      }

      // The id is read before the presence check; the check on the _id field decides.
      final Object id = document.getIdWith(new DocumentReader());
      if (document.getField(document.getIdKey()) == null) {
         MessageDialogs.showError(getShell(), "Document JSON Editor", "No document _id available.");
         return;
      }

      showStatus("Retrieving document...");

      cancelOnClose = true;
      pendingAction = true;

      final ResultSet task = documentActions.fetchDocument(
            getConnection(),
            databaseName,
            collectionName,
            id,
            this,
            (BiConsumer<Document2, Throwable>) (fetched, throwable) -> {
               stopBusy();
               if (fetched == null) {
                  Shell shell = getShell();
                  if (DisplayDpi.isDisposed(shell)) {
                     Logger.error("Couldn't retrieve document to edit");
                     return;
                  }

                  MessageDialogs.showErrorDetails(shell, "Document JSON Editor", "Couldn't retrieve document to edit", throwable);
                  return;
               }

               openEditor(fetched, document, line, column);
            });

      keepLastQuery = false;
      setCurrentTask(task);
   }

   /**
    * One editor per displayed document. On Update the edited JSON goes to
    * documentActions.updateDocument with the current query's projection, or an empty document when
    * the namespace is not a QueryDescriptor. The editor reads busy state from operationRunning,
    * and closing removes its entry.
    */
   private void openEditor(Document2 fetched, final Document2 document, int line, int column) {
      if (jsonEditors.containsKey(document)) {
         // We already opened a JSON editor window.
         ((JsonEditorDialog) jsonEditors.get(document)).getShell()
               .setActive();
         return;
      }

      HistoryUtils.checkHistory(getShell(),
            getConnection(),
            getDatabaseName(),
            getCollectionName());

      boolean isReadOnlyFlagEnabled = HistoryUtils.isReadOnlyFlagEnabled(getConnection());
      boolean isValueChangeHistoryEnabled = HistoryUtils.isValueChangeHistoryEnabled();
      boolean shouldPersistHistory = HistoryUtils.shouldPersistHistory(getConnection(), databaseName, collectionName);
      boolean isFieldHistoryEnabled = HistoryUtils.isFieldHistoryEnabled(getConnection());

      OperationOptions options = new OperationOptions();
      options.setValueChangeHistory(isValueChangeHistoryEnabled);
      options.setPersistHistory(shouldPersistHistory);
      options.setFieldHistory(isFieldHistoryEnabled);
      options.setReadOnlyFlag(isReadOnlyFlagEnabled);

      activeEditor = new DocumentJsonEditor(getShell(), getConnection(),
            getDatabaseName(),
            getCollectionName(),
            (Consumer<String>) s -> {
               boolean updated = false;
               Document query = new Document();
               if (currentResult.getNamespace() instanceof QueryDescriptor) {
                  query = ((QueryDescriptor) currentResult.getNamespace()).getProjection();
               }
               try {
                  // One-slot array passed both to the callback and to the update call.
                  Document2[] documents = new Document2[1];
                  DocumentUpdateCallback performUpdate = new DocumentUpdateCallback(
                        this, s, document,
                        documents
                  );
                  updated = documentActions.updateDocument(getConnection(),
                        databaseName,
                        collectionName,
                        this,
                        document,
                        s,
                        query,
                        performUpdate,
                        documents, options);
               } catch(ParseFailure e) {
                  MessageDialogs.showInfo(getShell(), "JSON Parse Error", e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
               }
               if (updated) {
                  showStatus("Update document...");
               }
            }, () -> operationRunning,
            () -> jsonEditors.remove(document),
            line,
            column,
            true);
      jsonEditors.put(document, activeEditor);
      activeEditor.setTitle("Document JSON Editor");
      activeEditor.setActionLabel("Update");
      activeEditor.setOptions(options);
      // The editor starts from the freshly fetched document, not the displayed one.
      activeEditor.setText(documentActions.format(fetched, OutputMode.NONE));
      activeEditor.open();
      activeEditor.focusEditor();
   }

   /**
    * Shows an error in the most recent editor and opens it again; with no editor nothing happens.
    */
   final void reopenEditor(String error) {
      if (activeEditor != null) {
         activeEditor.showError(error);
         activeEditor.open();
      }
   }

   /**
    * Rejects a missing field, a field without a parent and a top-level _id. Object and array
    * values are converted to a Document or a list for the dialog. The parent's _id is checked
    * after the dialog, and the change is applied with the chosen type, scope and conversion flag.
    */
   public static boolean showEditValueDialog(
         final Connection connection,
         final String database,
         final String collection,
         final ResultsView view,
         final DocumentField field,
         final String query,
         final Shell shell,
         final DocumentActions actions,
         final Formatter formatter) {
      final String title = "Edit Value";

      if (field == null) {
         String errorText = "No field found to edit";
         MessageDialogs.showError(shell, title, errorText);
         Logger.error(errorText);
         return false;
      }

      final DocumentField parent = field.getParent();
      if (parent == null) {
         MessageDialogs.showError(shell, title, "Field has no parent");
         Logger.error("edit value: field has no parent");
         return false;
      }

      if (field.isTopLevel() && field.getName()
            .equals("_id")) {
         // We do not allow editing the _id field.
         MessageDialogs.showError(shell, title, "_id field cannot be changed");
         return false;
      }

      boolean isReadOnlyFlagEnabled = HistoryUtils.isReadOnlyFlagEnabled(connection);
      boolean isValueChangeHistoryEnabled = HistoryUtils.isValueChangeHistoryEnabled();
      boolean shouldPersistHistory = HistoryUtils.shouldPersistHistory(connection, database, collection);
      boolean isFieldHistoryEnabled = HistoryUtils.isFieldHistoryEnabled(connection);

      OperationOptions options = new OperationOptions();
      options.setValueChangeHistory(isValueChangeHistoryEnabled);
      options.setPersistHistory(shouldPersistHistory);
      options.setFieldHistory(isFieldHistoryEnabled);
      options.setReadOnlyFlag(isReadOnlyFlagEnabled);

      EditTableColumnDialog dialog = new EditTableColumnDialog(shell, formatter);
      dialog.setOptions(options);
      boolean notInArray = field.getEnclosingArray() == null;

      // Convert the value into a document or list if it is an object or array field.
      Object value = field.getValue();
      if (field.getType() == FieldType.ARRAY) {
         value = DocumentConverter.toList((ArrayNode) field);
      } else if (field.getType() == FieldType.OBJECT) {
         value = DocumentConverter.toDocument((DocumentArray) field);
      }

      if (dialog.open(parent, field.getName(), value, field.getType(), notInArray && !Strings.isNullOrEmpty(query), notInArray) != 0) {
         return false;
      }

      if (parent.getDocumentId() == null) {
         view.reportError(title, new Exception("_id field is currently excluded."));
         Logger.error("edit value: document has no ID");
         return false;
      }

      FieldType type = dialog.getFieldType();

      return actions.editValue(
            connection,
            database,
            collection,
            view,
            field,
            query,
            dialog.getValue(),
            dialog.getScope(),
            dialog.shouldConvert().booleanValue(),
            type, options);
   }

   /**
    * Binary fields only. Suggests the field name as file name; documentActions exports the value,
    * with the error or success message posted to the UI thread if the shell still exists.
    */
   private void saveBinaryToFile() {
      final DocumentField field = viewContainer.getSelectedField();
      if (field == null) {
         return;
      }
      if (field.getType() != FieldType.BINARY) {
         // This operation is only allowed on binary fields.
         return;
      }

      final Shell shell = getShell();
      String filename = ((PathSelectDialog) ((PathSelectDialog) new PathSelectDialog(
            shell,
            "Select target"
      )
            .filters(FileFilters.ALL))
            .fileName(field.getName()))
            .open();

      if (filename == null) {
         return;
      }

      final File file = new File(filename);

      documentActions.exportBinary(field, file, (Consumer<Exception>) e -> showErrorLater(shell, "Export File", "Error writing to file", e), () -> {
         if (DisplayDpi.isDisposed(shell)) {
            return;
         }
         shell.getDisplay().asyncExec(() -> {
            if (DisplayDpi.isDisposed(shell)) {
               return;
            }
            MessageDialogs.showInfo(shell, "Export File", " Binary field contents exported to " + file.getAbsolutePath());
         });
      });
   }

   /**
    * Posts a ShowErrorRunnable unless the shell is gone.
    */
   private static void showErrorLater(
         final Shell shell,
         final String title,
         final String msg,
         final Throwable throwable) {
      if (shell.isDisposed()) {
         return;
      }

      shell.getDisplay().asyncExec(new ShowErrorRunnable(
            shell,
            title,
            msg,
            throwable));
   }

   public void setCancelOnClose(final boolean cancelOnClose) {
      this.cancelOnClose = cancelOnClose;
   }

   public void setPendingAction(final boolean pendingAction) {
      this.pendingAction = pendingAction;
   }

   /**
    * Binary fields only, with the same parent and _id rules as editing. Files over 100000 bytes
    * need confirmation, so 250000 bytes asks and 80000 does not. An unreadable size aborts with an
    * error.
    */
   private void loadBinaryFromFile() {
      final DocumentField field = viewContainer.getSelectedField();
      if (field == null) {
         return;
      }
      if (field.getType() != FieldType.BINARY) {
         // This operation is only allowed on binary fields.
         return;
      }

      final String title = "Load from File";

      final DocumentField parent = field.getParent();
      if (parent == null) {
         MessageDialogs.showError(getShell(), title, "Field has no parent");
         Logger.error("edit value: field has no parent");
         return;
      }

      if (field.isTopLevel() && field.getName()
            .equals("_id")) {
         // We do not allow editing the _id field.
         MessageDialogs.showError(getShell(), title, "_id field cannot be changed");
         return;
      }

      if (parent.getDocumentId() == null) {
         reportError(title, new Exception("_id field is currently excluded."));
         Logger.error("edit value: document has no ID");
         return;
      }

      final Shell shell = getShell();
      File file = ((FileSelectDialog) new FileSelectDialog(shell, "Select file to import")
            .filters(FileFilters.ALL)).open();

      if (file == null) {
         return;
      }

      try {
         long size = Files.size(file.toPath());
         if (size > 100000L && !MessageDialogs.ask(
               getShell(),
               "Import File",
               String.format("The selected file has size of %d bytes.%n%nAre you sure you want to load this file?", Long.valueOf(size))
         )) {
            return;
         }
      } catch(IOException e) {
         MessageDialogs.showErrorDetails(getShell(),
               "Execution Error",
               "Could not compute size of file. Please try again.",
               e
         );
         Logger.error(e, "Could not compute size of file.");
         return;
      }

      documentActions.importBinary(getConnection(), databaseName, collectionName, this, field, file,
            (Consumer<Exception>) e -> showErrorLater(shell, "Export File", "Error reading from file", e));
   }

   /**
    * Recolors the toolbar pieces and, deeply, the tree or table control; the JSON view is left as
    * it is.
    */
   @Override
   public void setBackground(Color bg) {
      super.setBackground(bg);

      if (!DisplayDpi.isDisposed(toolbarComposite)) {
         toolbarComposite.setBackground(bg);
      }
      if (!DisplayDpi.isDisposed(pageToolBar)) {
         pageToolBar.setBackground(bg);

         for(ToolItem item : (List<ToolItem>) pageToolItems) {
            if (DisplayDpi.isDisposed(item)) {
               continue;
            }
            Control control = item.getControl();
            if (!DisplayDpi.isDisposed(control)) {
               control.setBackground(bg);
            }
         }
      }

      if (!DisplayDpi.isDisposed(pageSizeLabelBefore)) {
         pageSizeLabelBefore.setBackground(bg);
      }
      if (!DisplayDpi.isDisposed(pageSizeLabelAfter)) {
         pageSizeLabelAfter.setBackground(bg);
      }
      if (!DisplayDpi.isDisposed(rangeLabel)) {
         rangeLabel.setBackground(bg);
      }
      if (!DisplayDpi.isDisposed(middleComposite)) {
         middleComposite.setBackground(bg);
      }
      if (!DisplayDpi.isDisposed(trailingComposite)) {
         trailingComposite.setBackground(bg);
      }
      if (!DisplayDpi.isDisposed(settingsToolBar)) {
         settingsToolBar.setBackground(bg);
      }

      if (viewContainer != null) {
         if (isTableView()) {
            DisplayDpi.setBackgroundDeep(viewContainer.getTableView().control, bg);
         } else if (isTreeView()) {
            DisplayDpi.setBackgroundDeep(viewContainer.getTreeView().control, bg);
         }
      }
   }

   @Override
   public void setForeground(Color fg) {
      super.setForeground(fg);

      if (!DisplayDpi.isDisposed(toolbarComposite)) {
         toolbarComposite.setForeground(fg);
      }
      if (!DisplayDpi.isDisposed(pageToolBar)) {
         pageToolBar.setForeground(fg);
      }
      if (!DisplayDpi.isDisposed(pageSizeLabelBefore)) {
         pageSizeLabelBefore.setForeground(fg);
      }
      if (!DisplayDpi.isDisposed(pageSizeLabelAfter)) {
         pageSizeLabelAfter.setForeground(fg);
      }
      if (!DisplayDpi.isDisposed(rangeLabel)) {
         rangeLabel.setForeground(fg);
      }
      if (!DisplayDpi.isDisposed(middleComposite)) {
         middleComposite.setForeground(fg);
      }
      if (!DisplayDpi.isDisposed(settingsToolBar)) {
         settingsToolBar.setForeground(fg);
      }

      if (viewContainer != null) {
         if (isTableView()) {
            DisplayDpi.setForegroundDeep(viewContainer.getTableView().control, fg);
         } else if (isTreeView()) {
            DisplayDpi.setForegroundDeep(viewContainer.getTreeView().control, fg);
         }
      }
   }

   @Override
   public void setEnabled(final boolean enabled) {
      super.setEnabled(enabled);
      // Also updates toolbar controls and paging, where paging keeps its offset rules.
      setControlsEnabled(enabled);
      setPagingEnabled(enabled);
   }

   /**
    * Each control is skipped when missing or disposed.
    */
   private void setControlsEnabled(final boolean enabled) {
      if (!DisplayDpi.isDisposed(pageToolBar)) {
         pageToolBar.setEnabled(enabled);
      }
      if (!DisplayDpi.isDisposed(pageSizeCombo)) {
         pageSizeCombo.setEnabled(enabled);
      }
      if (!DisplayDpi.isDisposed(viewTypeCombo)) {
         viewTypeCombo.setEnabled(enabled);
      }
      if (!DisplayDpi.isDisposed(settingsItem)) {
         settingsItem.setEnabled(enabled);
      }
      if (!DisplayDpi.isDisposed(settingsToolBar)) {
         settingsToolBar.setEnabled(enabled);
      }
   }

   /**
    * Delegates to documentActions; the insert, update and delete dialogs call it.
    */
   public boolean validateJson(String json, boolean documentsOnly) throws ParseFailure {
      return documentActions.validateJson(json, documentsOnly);
   }

   protected ViewType getSelectedViewType() {
      if (viewTypeCombo == null) {
         return ViewType.TREE;
      }
      // Maps the selected index back to a ViewType by ordinal; no combo or an index without a type
      // gives TREE.
      return (ViewType) Enums.byOrdinal(ViewType.class, viewTypeCombo.getSelectionIndex())
            .orElse(ViewType.TREE);
   }

   protected void selectViewTypeCombo(ViewType viewType) {
      if (null == viewTypeCombo) {
         return;
      }
      viewTypeCombo.select(viewType.ordinal());
   }

   /**
    * Needs the container; the table gets the flag as well.
    */
   public void setExpandOnLoad(final boolean expandOnLoad) {
      viewContainer.getTableView()
            .setExpandOnLoad(expandOnLoad);
      this.expandOnLoad = expandOnLoad;
   }

   /**
    * Needs the bar items to exist; uses the dark palette when asked.
    */
   public void updateIcons(boolean isDarkThemeActive) {
      Function function = iconProvider(isDarkThemeActive);
      searchItem.setImage((Image) function.apply(IconKey.InTableSearch));
      firstPageItem.setImage((Image) function.apply(IconKey.FirstPage));
      prevPageItem.setImage((Image) function.apply(IconKey.PrevPage));
      nextPageItem.setImage((Image) function.apply(IconKey.NextPage));
      settingsItem.setImage((Image) function.apply(IconKey.CogWheel));
   }

   /**
    * Plain palette by default; the dark theme uses a new IconPaletteFactory.
    */
   protected Function iconProvider(boolean isDarkThemeActive) {
      Function provider = (Function<IconKey, Image>) ColorPalette::getImage;

      if (isDarkThemeActive) {
         final IconPaletteFactory palette = new IconPaletteFactory();
         provider = (Function<IconKey, Image>) key -> palette.getImage(key);
      }

      return provider;
   }

   public void expandAll() {
      viewContainer.getTreeView()
            .getViewer()
            .expandAll();
   }

   public DocumentActions getDocumentActions() {
      return documentActions;
   }

   /**
    * Same as operationRunning.
    */
   @Override
   public boolean isBusy() {
      return operationRunning;
   }

   /**
    * Each call adds a dispose listener for the task passed, so earlier tasks are cancelled on
    * dispose as well.
    */
   public void setRefreshTask(TimerTask refreshTask) {
      this.refreshTask = refreshTask;
      addDisposeListener(event -> Timers.cancel(refreshTask));
   }

   public ElapsedTimer getElapsedTimer() {
      return elapsedTimer;
   }

   /**
    * Passes the given connection entry and database on to the view container.
    *
    * @param connection
    *       connection entry
    * @param db
    *       database of the connection
    */
   public void updateConnection(ServerConnection connection, String db) {
      if (viewContainer != null) {
         viewContainer.updateConnection(connection, db);
      }
   }

   /**
    * Passes the given connection entry on to the view container.
    *
    * @param connection
    *       connection entry
    */
   public void updateAcceptedConnection(ServerConnection connection) {
      if (viewContainer != null) {
         viewContainer.updateAcceptedConnection(connection);
      }
   }

   @Override
   public void reportError(String title, Throwable error) {
      // Logs on the caller's thread; stopBusy and the dialog run on the UI thread.
      Logger.error(error, title);
      DisplayDpi.runOnUiThread(() -> {
         if (isDisposed()) {
            return;
         }
         stopBusy();
         MessageDialogs.showErrorDetails(getShell(), title, error.getMessage(), error);
      });
   }

   /**
    * Brings the tab title up to date with the current query and page.
    */
   protected abstract void updateTitle();

   /**
    * Restores the view's default layout.
    */
   protected abstract void resetLayout();

   /**
    * Shows or hides the visual query builder of the view, where it has one.
    */
   protected abstract void toggleQueryBuilder();
}
