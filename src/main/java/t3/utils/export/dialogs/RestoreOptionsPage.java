/*
 * Abstract editor tab that configures a BSON restore run through mongorestore. It has a
 * target-connection section and three groups of option controls (main, user, oplog), whose
 * selections are mirrored into each import source's tool options. Subclasses supply the import
 * sources and the file, archive and gzip modes. addRestoreOptions must register options before
 * createOptionsPanel builds their controls. A user-option toggle then runs applyOption, which
 * updates every source, re-syncs availability and marks the tab dirty. setTarget swaps the target
 * connection and its listener. reloadTargetSettings re-detects tool defaults and restores the
 * checkbox state from what the sources already hold.
 */
package t3.utils.export.dialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import eldanex.gui.MainWindow;
import eldanex.gui.TargetSelector;
import eldanex.gui.TargetSelectorMode;
import t3.mongotools.MongoToolOption;
import app.mongo.RestoreTask;
import t3.task.editor.ContentProvider;
import t3.task.editor.HelpContext;
import t3.task.editor.TaskEditor;
import t3.task.editor.TaskEditors;
import app.utils.AppEnvironment;
import app.utils.ContentChangeListener;
import app.utils.DropSupport;
import app.utils.NameValueOption;
import app.utils.TargetOpener;
import app.utils.Tooltipable;
import t3.utils.connman.AuthMechanism;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionListener;
import t3.utils.connman.ServerConnection;
import t3.utils.export.ItemLabel;
import t3.utils.export.formatoptions.ToolOptions;
import t3.utils.export.sources.ImportSource;
import t3.utils.gui.ExportOption;
import t3.utils.gui.TabContent;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.tabfolder.support.ConnectionTab;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabHolder;
import t3.utils.tools.MongoRestoreLauncher;
import t3.utils.tree.MongoDatabase2;
import t3.utils.tree.TreeNode;

public abstract class RestoreOptionsPage extends ConnectionTab implements TaskEditor, DropSupport, ContentChangeListener, TabContent, TargetOpener {
   protected String title;
   /**
    * Tool settings detected for the base connection by reloadTargetSettings. Null when that
    * connection is not set.
    */
   protected RestoreTask targetDefaults;
   protected ContentProvider contentProvider;
   /**
    * Set to true by markDirty. In this class it is only read by fillTooltip and is never cleared.
    */
   protected boolean dirty;
   protected TabHolder tabHolder;
   protected HelpContext helpContext;
   protected TargetSelector targetSelector;
   /**
    * Declared as HashMap but built as LinkedHashMap, so each group keeps registration order.
    * allOptions and the panel controls therefore follow main, then user, then oplog order.
    */
   protected final HashMap<String, ExportOption> mainOptions = new LinkedHashMap<>();
   protected final HashMap<String, ExportOption> userOptions = new LinkedHashMap<>();
   /**
    * Kept in fields as well as in the maps so these options can be reached directly. They stay
    * null until addRestoreOptions runs.
    */
   protected ConnectionDependentAction restoreUsersOption = null;
   protected ConnectionDependentAction oplogReplayOption = null;
   protected ConnectionDependentItem oplogLimitOption = null;
   protected final HashMap<String, ExportOption> oplogOptions = new LinkedHashMap<>();
   /**
    * The page's own target connection, separate from the base class connection. setTarget updates
    * both, while the constructor leaves this one null.
    */
   ServerConnection connection2;
   /**
    * Detaches itself on the first change notification, because onConnectionChanged does nothing
    * but detach.
    */
   private final ConnectionListener connectionListener = (changed) -> {
      this.onConnectionChanged();
   };
   private ItemLabel targetRefresher;
   /**
    * When true, markDirty neither sets dirty nor adds the tab asterisk, but it still updates
    * validation.
    */
   protected boolean suppressDirty = false;

   /**
    * Passes style 0 (SWT.NONE) and the given connection to the base tab.
    */
   protected RestoreOptionsPage(Composite parent, ServerConnection connection) {
      super(parent, 0, connection);
   }

   @Override
   public boolean allowsDrag() {
      return false;
   }

   @Override
   public boolean allowsDrop() {
      return false;
   }

   /**
    * Creates targetRefresher before the selector, because both the first refresh and later ones
    * pass it to the selector.
    */
   protected final void addTargetSection(Composite parent) {
      Composite section = new Composite(parent, 0);
      section.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
      section.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      Label label = new Label(section, 0);
      label.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
      label.setText("Target connection");
      label.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      this.targetRefresher = new ImportTargetDescriptor(this);
      // Starts in SELECT_TARGET mode only when neither the page's own connection nor the base
      // connection is set. Otherwise it starts in CHANGE_TARGET.
      this.targetSelector = new TargetSelector(section, this.connection2 == null && this.getConnection() == null ? TargetSelectorMode.SELECT_TARGET : TargetSelectorMode.CHANGE_TARGET, () -> {
         // This label supplier also switches the selector to CHANGE_TARGET once connection2
         // exists, before returning the display name.
         if (this.connection2 != null) {
            this.targetSelector.setMode(TargetSelectorMode.CHANGE_TARGET);
            return new StyledString(this.connection2.getSettings().getDisplayName());
         } else {
            return new StyledString("Select target connection");
         }
      }, () -> {
         // A null result means the chooser was cancelled, so nothing changes.
         ServerConnection connection = MainWindow.getInstance().getConnectionManager().selectConnection(false);
         if (connection != null) {
            if (isOidcAuth(connection)) {
               this.showOidcUnsupported();
            } else {
               this.setTarget(connection);
               this.targetSelector.setMode(TargetSelectorMode.CHANGE_TARGET);
            }
         }

      }, (selection) -> {
         // Only a single selected node is handled. Multiple or empty selections are ignored.
         if (selection.size() == 1) {
            this.onTargetSelectionChanged(selection);
         }
      });
      // Defers the first refresh until the selector's display is ready.
      DisplayDpi.runWhenReady(this.targetSelector, () -> {
         this.targetSelector.refresh(this.targetRefresher);
      });
   }

   /**
    * Accepts only a MongoDatabase2 node and uses its connection as the target, unless that
    * connection uses OIDC. Any other node type shows an error.
    */
   private void onTargetSelectionChanged(List<?> objects) {
      TreeNode node = (TreeNode)objects.get(0);
      if (node instanceof MongoDatabase2) {
         var connection = node.getConnection();
         if (isOidcAuth(connection)) {
            showOidcUnsupported();
         } else {
            setTarget(connection);
         }
      } else {
         MessageDialogs.showError(this.getShell(), "Invalid Import Target", "Selected target must be a connection node");
      }
   }

   private void showOidcUnsupported() {
      MessageDialogs.showError(this.getShell(), "Invalid Import Target", "Bson Import does not currently support OIDC authentication mode.");
   }

   private static boolean isOidcAuth(ServerConnection connection) {
      return connection.getSettings().getAuthMechanism().equals(AuthMechanism.OIDC);
   }

   /**
    * Detaches from the old connection before replacing the field; otherwise the listener would
    * stay on the previous connection with no way to remove it. It attaches to the new one only
    * after both connection references are updated.
    */
   protected void setTarget(ServerConnection connection) {
      this.detachConnectionListener();
      this.connection2 = connection;
      this.connectionUpdated();
      this.setConnection(connection);
      this.attachConnectionListener();
      DisplayDpi.runWhenReady(this.targetSelector, () -> {
         this.targetSelector.refresh(this.targetRefresher);
      });
      // Changing the target always marks the page dirty, subject to suppressDirty.
      this.markDirty();
   }

   private void onConnectionChanged() {
      this.detachConnectionListener();
   }

   private void attachConnectionListener() {
      // Both attach and detach do nothing while no target is set.
      if (this.connection2 != null && this.connectionListener != null) {
         this.connection2.addListener(this.connectionListener);
      }

   }

   private void detachConnectionListener() {
      if (this.connection2 != null && this.connectionListener != null) {
         this.connection2.removeListener(this.connectionListener);
      }

   }

   /**
    * Whether a target connection is set and open.
    */
   public boolean isConnected() {
      return this.connection2 != null && this.connection2.isConnected();
   }

   /**
    * Null when no target is set. getTargetWarnings passes this id to the connection store lookup.
    */
   protected final UUID getConnectionId2() {
      return this.connection2 == null ? null : this.connection2.getId();
   }

   /**
    * Registers eight main options, one user option and two oplog options. Call it before
    * createOptionsPanel, which builds controls only for options already in the maps.
    */
   protected void addRestoreOptions() {
      this.registerMainOption(new ConnectionDependentAction(this, "--drop", "Drop collection before import", "Before restoring the collections from the dumped backup, drops the collections from the target database. --drop does not drop collections that are not in the backup.\n\nWhen the restore includes the admin database, mongorestore with --drop removes all user credentials and replaces them with the users defined in the dump file. Therefore, in systems with authorization enabled, mongorestore must be able to authenticate to an existing user and to a user defined in the dump file. If mongorestore can’t authenticate to a user defined in the dump file, the restoration process will fail, leaving an empty database.\n", false));
      this.registerMainOption(new ConnectionDependentAction(this, "--keepIndexVersion", "Don't update index version", "Prevents mongorestore from upgrading the index to the latest version during the restoration process.", false));
      this.registerMainOption(new ConnectionDependentAction(this, "--noIndexRestore", "Don't restore indexes", "Prevents mongorestore from restoring and building indexes as specified in the corresponding mongodump output", false));
      this.registerMainOption(new ConnectionDependentAction(this, "--noOptionsRestore", "Don't restore collection options", "Prevents mongorestore from setting the collection options, such as those specified by the collMod database command, on restored collections.\n", false));
      this.registerMainOption(new ConnectionDependentAction(this, "--maintainInsertionOrder", "Preserve order of documents during restoration", "If specified, mongorestore inserts the documents in the order of their appearance in the input source, otherwise mongorestore may perform the insertions in an arbitrary order.", false));
      this.registerMainOption(new ConnectionDependentAction(this, "--stopOnError", "Stop restoring if an error is encountered on insert", "Forces mongorestore to halt the restore when it encounters an error.", false));
      this.registerMainOption(new ConnectionDependentAction(this, "--bypassDocumentValidation", "Bypass document validation during the operation", "New in mongorestore version 3.2.1.\n\nEnables mongorestore to bypass document validation during the operation. This lets you insert documents that do not meet the validation requirements.", false));
      this.registerMainOption(new TitledOptionItem(this, MongoToolOption.WRITE_CONCERN.getFlag(), "Force disable retryable writes by setting writeConcern to 0", "Imports the BSON archive/folder with the option writeConcern={w:0}, which will in turn disable retryable writes.", false, "{w:0}"));
      // Assigned to restoreUsersOption as well as registered, so it can be reached directly.
      this.registerUserOption(this.restoreUsersOption = new ComboSelectionListener(this, "--restoreDbUsersAndRoles", "Restore user and role definitions for selected databases", "Restore user and role definitions for all fully selected databases if the dump was created with the --dumpDbUsersAndRoles flag.\n\nThis option is incompatible with --oplogReplay.", false));
      // The two oplog options are built here but registered at the end, after the validator and
      // modify listener are attached to the limit option.
      this.oplogReplayOption = new ServerConnectionAction(this, "--oplogReplay", "Replay oplog for point-in-time restore", "After restoring the database dump, replays the oplog entries from the oplog.bson file located in the top level of the dump directory. This will restore the database to the point-in-time backup captured with the mongodump --oplog command.\n\nThis option is incompatible with --restoreDbUsersAndRoles.", false);
      this.oplogLimitOption = new OptionItem(this, "--oplogLimit", "Only include oplog entries before the provided Timestamp", "Prevents mongorestore from applying oplog entries with timestamp newer than or equal to <timestamp>. Specify <timestamp> values in the form of <seconds>[:<ordinal>], where <seconds> is the seconds since the UNIX epoch, and <ordinal> represents a counter of operations in the oplog that occurred in the specified second.\n\nYou must use --oplogLimit in conjunction with the --oplogReplay option.", false);
      // Accepts <seconds> or <seconds>:<ordinal>, both positive; an empty result means valid
      this.oplogLimitOption.setValidator((value) -> {
         value = value.trim();
         // A trailing colon is rejected up front because split drops trailing empty strings, so
         // "123:" would otherwise pass as plain seconds.
         if (value.endsWith(":")) {
            return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
         } else {
            // Examples: "5:3" yields [5, 3] and passes. "" and ":5" each contain an empty part, so
            // Integer.valueOf throws and the form error is returned. "1:2:3" fails the size check.
            List<String> parts = Arrays.asList(value.trim().split(":"));

            try {
               List numbers = (List)parts.stream().map(Integer::valueOf).collect(Collectors.toList());
               if (!numbers.isEmpty() && numbers.size() <= 2) {
                  // Zero and negative seconds fail; for example "-5" parses to -5 and gets the
                  // seconds error. "5:0" passes this check but fails the ordinal check.
                  if ((Integer)numbers.get(0) <= 0) {
                     return "--oplogLimit: <seconds> since UNIX epoch must be greater than 0";
                  } else {
                     return numbers.size() > 1 && (Integer)numbers.get(1) <= 0 ? "--oplogLimit: <ordinal> must be greater than 0" : "";
                  }
               } else {
                  return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
               }
            } catch (NumberFormatException e) {
               return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
            }
         }
      });
      // Re-validates on every edit, so the error state follows the text as it is typed.
      this.oplogLimitOption.addModifyListener((event) -> {
         this.updateValidationState();
      });
      this.registerOplogOption(this.oplogReplayOption);
      this.registerOplogOption(this.oplogLimitOption);
   }

   /**
    * Applies one option's checkbox state to every import source, then re-syncs availability across
    * all options and marks the page dirty.
    */
   protected void applyOption(ExportOption exportOption) {
      for (ImportSource source : (List<ImportSource>) this.getImportSources()) {
         ToolOptions options = source.getToolOptions();
         if (exportOption.isSelected()) {
            options.addOption(exportOption.getOption());
         } else {
            options.removeOption(exportOption.getOption());
         }
      }

      this.refreshOptionStates();
      this.markDirty();
   }

   protected void registerMainOption(ExportOption option) {
      // A second option with the same key replaces the first in the map, but the first option
      // keeps its listener.
      this.mainOptions.put(option.key, option);
      option.addListener(new OpenItemListener(this, option));
   }

   protected void registerUserOption(ExportOption option) {
      this.userOptions.put(option.key, option);
      option.addListener(new OptionToggleListener(this, option));
   }

   protected void registerOplogOption(ExportOption option) {
      this.oplogOptions.put(option.key, option);
      option.addListener(new OplogOptionListener(this, option));
   }

   /**
    * Each option is enabled only while it is available. An unavailable option is removed from
    * every source even if it is selected.
    */
   protected void refreshOptionStates() {
      this.allOptions().forEach((option) -> {
         if (!option.isAvailable()) {
            option.setEnabled(false);
            Iterator sources = this.getImportSources().iterator();

            while(sources.hasNext()) {
               ImportSource source = (ImportSource)sources.next();
               ToolOptions options = source.getToolOptions();
               NameValueOption value = option.getOption();
               if (options.findOption(value.getName()).isPresent()) {
                  options.removeOption(value);
               }
            }

         } else {
            option.setEnabled(true);
            // Options that are available but not selected are left as they are in the sources.
            if (option.isSelected()) {
               Iterator sources = this.getImportSources().iterator();

               while(sources.hasNext()) {
                  ImportSource source = (ImportSource)sources.next();
                  ToolOptions options = source.getToolOptions();
                  NameValueOption value = option.getOption();
                  // Removes an existing entry found by name before re-adding, so the source picks
                  // up the option's current value.
                  if (options.findOption(value.getName()).isPresent()) {
                     options.removeOption(value);
                  }

                  options.addOption(value);
               }
            }

         }
      });
   }

   protected abstract boolean isFileMode();

   protected abstract boolean isArchiveMode();

   protected abstract boolean isGzipEnabled();

   /**
    * Concatenates the three groups in main, user, oplog order, reading the maps only when the
    * stream is consumed.
    */
   protected Stream<ExportOption> allOptions() {
      return Stream.of(this.mainOptions.values(), this.userOptions.values(), this.oplogOptions.values()).flatMap(Collection::stream);
   }

   protected List getSelectedMainOptions() {
      // Collected into an ArrayList explicitly so the list is mutable for the --gzip addition
      // below.
      List selected = (List)this.mainOptions.values().stream().filter(ExportOption::isSelected).map(ExportOption::getOption).collect(Collectors.toCollection(ArrayList::new));
      // --gzip comes from isGzipEnabled, not from an option control.
      if (this.isGzipEnabled()) {
         selected.add(new NameValueOption("--gzip"));
      }

      return selected;
   }

   protected List getSelectedUserOptions() {
      return (List)this.userOptions.values().stream().filter(ExportOption::isSelected).map(ExportOption::getOption).collect(Collectors.toList());
   }

   protected List getSelectedOplogOptions() {
      return (List)this.oplogOptions.values().stream().filter(ExportOption::isSelected).map(ExportOption::getOption).collect(Collectors.toList());
   }

   /**
    * first and second become the grid's spacing. Controls are created in allOptions order, so
    * options must already be registered.
    */
   protected final Composite createOptionsPanel(Composite parent, int first, int second) {
      Composite panel = new Composite(parent, 0);
      panel.setLayout(GridLayoutBuilder.create().spacing(first, second).build());
      Label label = new Label(panel, 0);
      label.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      label.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
      label.setText("BSON options");
      this.allOptions().forEach((option) -> {
         option.createControl(panel, false);
      });
      return panel;
   }

   /**
    * Re-detects mongorestore defaults for the base connection, then restores selections before
    * refreshOptionStates so availability is applied to the restored state.
    */
   protected void reloadTargetSettings() {
      ServerConnection connection = this.getConnection();
      if (connection == null) {
         this.targetDefaults = null;
      } else {
         this.targetDefaults = (RestoreTask)new MongoRestoreLauncher(AppSettings.getInstance()).detect(this.getShell(), connection.getSettings()).get();
      }

      this.restoreSelectedOptions();
      this.refreshOptionStates();
   }

   /**
    * Rebuilds the checkbox states from the options already stored in the import sources. It warns
    * about stored options that no control matches.
    */
   protected void restoreSelectedOptions() {
      HashMap previousOptions = new HashMap();
      Iterator sources = this.getImportSources().iterator();

      while(sources.hasNext()) {
         ImportSource source = (ImportSource)sources.next();
         Iterator options = source.getToolOptions().getOptions().iterator();

         while(options.hasNext()) {
            NameValueOption option = (NameValueOption)options.next();
            // Keyed by name, so a name present in several sources is kept once and the later
            // source's entry wins.
            previousOptions.put(option.getName(), option);
         }
      }

      this.allOptions().forEach((option) -> {
         // Selects an option exactly when its key was stored, and removes that key so only
         // unmatched names remain. For example, sources holding --drop and --foo 7 select the
         // --drop control and leave --foo 7 for the warning.
         option.setSelected(previousOptions.remove(option.getKey()) != null);
      });
      // These names are dropped from the leftovers so they never appear in the warning.
      previousOptions.remove("--db");
      previousOptions.remove("--collection");
      previousOptions.remove("--gzip");
      previousOptions.remove("--archive");
      if (!previousOptions.isEmpty()) {
         StringBuilder message = new StringBuilder();
         message.append("The following previously selected options are not supported by the mongorestore that is ").append("currently configured for ").append(AppEnvironment.getProductName()).append(". They will not be part of the import when it is run:\n");
         Iterator unsupported = previousOptions.values().iterator();

         while(unsupported.hasNext()) {
            NameValueOption option = (NameValueOption)unsupported.next();
            message.append('\n');
            message.append(option.getName());
            if (option.hasValue()) {
               message.append(" ");
               message.append(option.getValue());
            }
         }

         // Shown later on the UI thread, so it first checks whether the page or shell has been
         // disposed.
         this.getDisplay().asyncExec(() -> {
            if (!this.isDisposed() && !this.getShell().isDisposed()) {
               MessageDialogs.showWarning(this.getShell(), "Unsupported Options", message.toString());
            }
         });
      }

   }

   @Override
   public void contentChanged() {
      this.markDirty();
   }

   /**
    * Requires tabHolder to be set. Does nothing when the tab is disposed. Otherwise it sets dirty
    * once, adds a single trailing asterisk to the tab text, and always re-validates.
    */
   protected void markDirty() {
      DockTabItem tab = this.tabHolder.getTab();
      if (!DisplayDpi.isDisposed(tab)) {
         if (!this.dirty && !this.suppressDirty) {
            this.dirty = true;
            String text = tab.getText();
            // Checking the text keeps the asterisk from doubling when the tab already shows one.
            if (!text.endsWith("*")) {
               tab.setText(text + "*");
            }
         }

         this.updateValidationState();
      }
   }

   public abstract List getImportSources();

   /**
    * Returns null for an empty list rather than throwing.
    */
   public ImportSource getFirstImportSource() {
      List sources = this.getImportSources();
      return sources.isEmpty() ? null : (ImportSource)sources.get(0);
   }

   protected List getTargetWarnings() {
      ArrayList warnings = new ArrayList();
      // Looks up the saved connection by the target's id, so a target removed from the store
      // produces the first warning.
      Connection2 settings = (Connection2)MainWindow.getInstance().getConnectionManager().getConnectionStore().findById(this.getConnectionId2());
      if (settings == null) {
         warnings.add("The target connection set for this import operation is no longer saved in the connection manager. Please select a valid MongoDB target connection.");
      }

      // An OIDC connection adds its own warning. The two warnings never appear together, since
      // this one needs a saved connection.
      if (settings != null && settings.getAuthMechanism() == AuthMechanism.OIDC) {
         warnings.add("Bson Import does not currently support OIDC authentication mode.");
      }

      return warnings;
   }

   @Override
   public void fillTooltip(Tooltipable tooltipable) {
      // No tooltip content is filled for a page that has not been changed.
      if (this.dirty) {
         TaskEditors.fillTooltip(this, tooltipable, this.helpContext);
      }

   }

   @Override
   public boolean close(boolean force) {
      // force skips confirmClose. Otherwise a refused confirmation keeps the tab open and returns
      // false.
      if (!force && !this.confirmClose()) {
         return false;
      } else {
         this.tabHolder.getTab().dispose();
         return true;
      }
   }

   @Override
   public void showTarget() {
      // Navigates to connection2 only when validate passes.
      if (this.validate()) {
         MainWindow.getInstance().showConnection(this.connection2);
      }
   }
}
