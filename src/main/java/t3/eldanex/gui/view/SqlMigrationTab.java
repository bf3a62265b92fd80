/*
 * Builds the editing tab for one SQL-to-document migration unit: an SQL query editor shown only
 * when the root dataset is a query, a schema tree of target fields, a dataset tree of source
 * tables and joins, import options and a document preview. Most edits end in refreshAll, which
 * stamps lastChangeTime, runs refresh listeners, refreshes both trees and the toolbar, and
 * restarts the preview when an SQL context exists. Dialog-driven edits go through runWhenCurrent,
 * which waits for the environment to fetch metadata and drops the action if the configuration
 * changed after the request. Previews run on a new thread, and starting one cancels the previous
 * run. Column and foreign-key lookups use the environment's MetadataProvider and fall back to
 * empty lists when it is null.
 */
package t3.eldanex.gui.view;

import com.google.common.collect.Lists;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.status.StatusBanner;
import t3.eldanex.gui.status.StatusKind;
import app.veltavio.TableName;
import t3.veltavio.schema.ColumnInfo;
import t3.veltavio.options.ImportOptions;
import t3.veltavio.schema.ForeignKey;
import t3.veltavio.schema.SqlContext;
import t3.veltavio.schema.TableInfo;
import app.utils.AppEnvironment;
import app.utils.CommonUtils;
import app.utils.NameValidator;
import app.utils.NumberFormatter;
import t3.utils.editor.JsonEditorSettings;
import t3.utils.editor.json.JsonEditor;
import t3.utils.export.policy.FieldErrorHandler;
import t3.utils.export.policy.NullValuePolicy;
import t3.utils.export.preview.ResultPreview;
import t3.utils.gui.LabeledCombo;
import t3.utils.gui.SavableView;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.input.NumberFields;
import t3.utils.input.NumberVerifier;
import t3.utils.keys.KeyBindings;
import t3.utils.keys.KeyListenerAdapter;
import t3.utils.keys.KeyStrokes;
import t3.utils.model.MetadataSource;
import t3.utils.datasets.ColumnRef;
import t3.utils.datasets.Dataset;
import t3.utils.datasets.DatasetContext;
import t3.utils.mapping.DatasetResolver;
import t3.utils.datasets.DatasetJoin;
import t3.utils.datasets.DatasetModel;
import t3.utils.mapping.MetadataHelper;
import t3.utils.mapping.MetadataProvider;
import t3.utils.mapping.MigrationUnit;
import t3.utils.datasets.ContentNode;
import t3.utils.datasets.JoinNode;
import t3.utils.datasets.QueryDataset;
import t3.utils.datasets.TreeNode;
import t3.utils.datasets.TableDataset;
import t3.utils.mapping.labels.DatasetLabelProvider;
import t3.utils.mapping.preview.PreviewSource;
import t3.utils.session.SettingsMap;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TextFactory;
import t3.utils.widgets.WeightSource;
import t3.utils.tabfolder.support.TabContent;
import t3.utils.tasks.documents.runner.DocumentTask;
import t3.utils.tasks.documents.runner.TaskHandle;
import t3.utils.tasks.documents.sink.DocumentSelection;

public final class SqlMigrationTab extends TabContent implements SavableView {
   DatasetTree datasetTree;
   FieldTreeView schemaTree;
   private ToolItem cleanupItem;
   /**
    * Created only by buildSqlPanel, so it and staleNotice exist only for query-rooted
    * configurations.
    */
   ToolItem refreshItem;
   StatusBanner staleNotice;
   final ResultPreview resultPreview;
   /**
    * Handle of the newest preview run; runPreview cancels it before replacing it.
    */
   private TaskHandle previewTask;
   Button limitArraysCheckbox;
   Text arrayLimitText;
   final MigrationEnvironment environment;
   final MigrationUnit dataSource;
   /**
    * The unit's dataset model, edited in place by the handlers below.
    */
   DatasetModel configuration;
   private final ImportOptions importOptions;
   /**
    * Run at the start of refreshAll, before this tab's own widgets refresh, and even when the tab
    * is disposed.
    */
   private List refreshListeners = new ArrayList();
   /**
    * Written by refreshAll and read inside the metadata callback of runWhenCurrent; volatile so a
    * read on another thread sees the latest write.
    */
   private volatile Instant lastChangeTime;
   /**
    * Pairs of toolbar item and its list of EditActions, filled by bindActions and read by
    * updateToolbarState.
    */
   private final Set actionItems = new HashSet();
   /**
    * Extra datasets by name; resolveColumn looks here as well as in the configuration, and the
    * relation edit handler swaps entries when a dataset is replaced.
    */
   final Map datasetsByName = new HashMap();
   final MetadataSource columnSource = new DelegatingSourceProvider(this);
   private static final String TAB_ID = "MigrationFromSqlUnitTab";

   SqlMigrationTab(Composite parent, MigrationUnit unit, MigrationEnvironment env) {
      super(parent, 0);
      this.environment = env;
      this.dataSource = unit;
      this.configuration = unit.getConfiguration();
      this.importOptions = unit.getImportOptions();
      this.setLayout(GridLayoutBuilder.standard().margins(8, 8, 0, 8).spacing(0, 5).build());
      SashForm mainSash = new WeightSource(this, 256);
      mainSash.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
      mainSash.setSashWidth(DisplayDpi.scaleX(8));
      WeightSource topSash = new WeightSource(mainSash, 512);
      topSash.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
      topSash.setSashWidth(DisplayDpi.scaleY(5));
      // A query root gets three panes weighted 33/34/33; other roots get the tree and dataset
      // panes at 70/30.
      if (this.configuration.getRootDataset() instanceof QueryDataset) {
         this.buildSqlPanel(topSash);
         this.buildTreePanel(topSash);
         this.buildDatasetsPanel(topSash);
         topSash.setWeights(new int[]{33, 34, 33});
      } else {
         this.buildTreePanel(topSash);
         this.buildDatasetsPanel(topSash);
         topSash.setWeights(new int[]{70, 30});
      }

      Composite bottomPanel = new Composite(mainSash, 0);
      bottomPanel.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
      bottomPanel.setLayout(GridLayoutBuilder.standard().build());
      Composite optionsPanel = new Composite(bottomPanel, 0);
      optionsPanel.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
      optionsPanel.setLayout(GridLayoutBuilder.standard().spacing(5, 5).marginSize(0, 5).columns(3).build());
      Label nullLabel = new Label(optionsPanel, 0);
      nullLabel.setText("SQL NULL values: ");
      LabeledCombo nullCombo = LabeledCombo.create(optionsPanel, NullValuePolicy.class, this.importOptions.getNullHandling(), NullValuePolicy::getUserFriendlyDescription);
      nullCombo.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
      // Each option change is written straight into the import options and refreshAll reruns the
      // preview with it.
      nullCombo.onSelection((Consumer<NullValuePolicy>)((handling) -> {
         this.importOptions.setNullHandling(handling);
         this.refreshAll();
      }));
      DisplayDpi.addHelpIcon(optionsPanel, "How to handle SQL NULL values");
      Label errorLabel = new Label(optionsPanel, 0);
      errorLabel.setText("On error: ");
      LabeledCombo errorCombo = LabeledCombo.create(optionsPanel, FieldErrorHandler.class, this.importOptions.getErrorHandling(), FieldErrorHandler::getUserFriendlyDescription);
      errorCombo.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
      errorCombo.onSelection((Consumer<FieldErrorHandler>)((handling) -> {
         this.importOptions.setErrorHandling(handling);
         this.refreshAll();
      }));
      DisplayDpi.addHelpIcon(optionsPanel, "How to handle errors on data import");
      this.resultPreview = new ResultPreview(bottomPanel, 2048, true, (container) -> {
         Composite limitPanel = new Composite(container, 0);
         limitPanel.setLayoutData(GridDataBuilder.fill().build());
         limitPanel.setLayout(GridLayoutBuilder.compact().columns(2).build());
         String tooltip = "If enabled, all arrays in the preview will be limited to this length. Use this if your intended result has very large array which would otherwise slow down the preview";
         this.limitArraysCheckbox = new Button(limitPanel, 32);
         this.limitArraysCheckbox.setLayoutData(GridDataBuilder.defaults().build());
         this.limitArraysCheckbox.setText("Limit length of arrays in preview");
         this.limitArraysCheckbox.setToolTipText(tooltip);
         // Array limiting starts enabled with a limit of 5.
         this.limitArraysCheckbox.setSelection(true);
         this.limitArraysCheckbox.addSelectionListener(new ArrayLimitListener(this));
         this.arrayLimitText = new Text(limitPanel, 16779268);
         this.arrayLimitText.setText("5");
         this.arrayLimitText.setLayoutData(GridDataBuilder.fill().align(4, 16777216).grab(true, false).hint(30, -1).build());
         this.arrayLimitText.setToolTipText(tooltip);
         KeyBindings bindings = new KeyBindings();
         // Enter clamps the text to 0..999 before refreshing, so the value runPreview parses is in
         // range.
         bindings.on(KeyStrokes.enter()).run(() -> {
            NumberFields.clamp(this.arrayLimitText, 0, 999);
            this.refreshAll();
         });
         this.arrayLimitText.addKeyListener(KeyListenerAdapter.of(bindings));
         // The verifier allows -1..1000 while typing; the clamp on Enter narrows it to 0..999. If
         // the text is left empty or non-numeric while the box is ticked, runPreview applies no
         // array limit.
         this.arrayLimitText.addVerifyListener(new NumberVerifier(-1, 1000));
      });
      this.resultPreview.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
      // Runs only after every widget exists, since updateToolbarState reads both the schema tree
      // and cleanupItem.
      this.schemaTree.refresh();
      this.updateToolbarState();
      // Without an SQL context no preview can run, so the preview is left empty.
      if (this.getSqlContext() != null) {
         this.runPreview();
      }

   }

   private void buildSqlPanel(WeightSource sash) {
      Composite panel = new Composite(sash, 0);
      panel.setLayoutData(GridDataBuilder.fill().build());
      panel.setLayout(GridLayoutBuilder.standard().build());
      Composite header = new Composite(panel, 0);
      header.setLayoutData(GridDataBuilder.fill().build());
      header.setLayout(GridLayoutBuilder.compact().marginSize(0, 5).columns(3).build());
      Label title = new Label(header, 0);
      title.setLayoutData(GridDataBuilder.fill().align(1, 16777216).build());
      title.setText("SQL Query");
      ToolBar toolBar = (ToolBar)TextFactory.TOOLBAR.create(header);
      toolBar.setLayoutData(GridDataBuilder.fill().build());
      this.refreshItem = new ToolItem(toolBar, 8);
      this.refreshItem.setImage(ColorPalette.getImage(IconKey.Refresh));
      this.refreshItem.setToolTipText("Apply query and refresh preview");
      // Stays disabled until the query text is edited, since the loaded query has nothing new to
      // apply.
      this.refreshItem.setEnabled(false);
      ToolItem mappingItem = new ToolItem(toolBar, 8);
      mappingItem.setToolTipText("Create default mapping for query");
      mappingItem.setImage(ColorPalette.getImage(IconKey.Document));
      mappingItem.setEnabled(true);
      this.staleNotice = new StatusBanner(panel, 2048, true);
      this.staleNotice.setVisible(false);
      JsonEditor queryEditor = new JsonEditor(panel, 2048, JsonEditorSettings.SQL, 2);
      queryEditor.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
      // The query is loaded before the modify listener is attached, so loading it does not mark
      // the results stale.
      queryEditor.setText(((QueryDataset)this.configuration.getRootDataset()).getQuery());
      queryEditor.onModify((ModifyListener)((event) -> {
         // Whitespace-only text clears the stale notice and disables both refresh and default
         // mapping; any other text enables mapping and marks the results stale.
         if (queryEditor.getText().trim().isEmpty()) {
            this.staleNotice.clearMessage(StatusKind.RESULTS_OUT_OF_DATE);
            this.staleNotice.setVisible(false);
            this.refreshItem.setEnabled(false);
            mappingItem.setEnabled(false);
         } else {
            mappingItem.setEnabled(true);
            this.showQueryStale();
         }

      }));
      // Both listeners receive the editor so they can read the current query when clicked.
      this.refreshItem.addSelectionListener(new RefreshQueryListener(this, queryEditor));
      mappingItem.addSelectionListener(new CreateMappingListener(this, queryEditor));
   }

   private void showQueryStale() {
      this.refreshItem.setEnabled(true);
      this.staleNotice.showMessage(StatusKind.RESULTS_OUT_OF_DATE, "Click refresh to execute the new query and update the preview, or create new default mapping if the schema was affected. Destructive statements may lead to data loss.");
      this.staleNotice.setVisible(true);
   }

   private void buildTreePanel(WeightSource sash) {
      Composite panel = new Composite(sash, 0);
      panel.setLayoutData(GridDataBuilder.fill().build());
      panel.setLayout(GridLayoutBuilder.standard().build());
      this.buildSchemaToolbar(panel);
      this.buildSchemaTree(panel);
   }

   private void buildDatasetsPanel(WeightSource sash) {
      Composite panel = new Composite(sash, 0);
      panel.setLayoutData(GridDataBuilder.fill().build());
      panel.setLayout(GridLayoutBuilder.compact().margins(0, 0, 5, 0).build());
      Label title = new Label(panel, 0);
      title.setLayoutData(GridDataBuilder.fill().align(1, 16777216).build());
      title.setText("Datasets view");
      this.buildDatasetTree(panel);
   }

   private void buildDatasetTree(Composite parent) {
      this.datasetTree = new DatasetTree(parent, 0);
      this.datasetTree.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
      this.datasetTree.setLabelProvider(this.environment::labelFor);
      this.datasetTree.setConfiguration(this.configuration);
      // Editing a join is supported only for table and query datasets; other types are logged and
      // ignored.
      this.datasetTree.setEditJoinedDatasetHandler((BiConsumer<DatasetContext, DatasetJoin>)((ref, joined) -> {
         Dataset dataset = joined.getDataset();
         if (!(dataset instanceof TableDataset) && !(dataset instanceof QueryDataset)) {
            Logger.error("This action is not implemented for this dataset type");
         } else {
            this.runWhenCurrent(() -> {
               // The candidate parents are the datasets in scope of the join's context minus the
               // dataset being edited.
               List others = (List)this.resolveDatasets(ref).stream().filter((candidate) -> {
                  return !candidate.equals(dataset);
               }).collect(Collectors.toList());
               // Collectors.toMap throws IllegalStateException if two of these datasets share a
               // name.
               Map byName = (Map)others.stream().collect(Collectors.toMap(Dataset::getName, (item) -> {
                  return item;
               }));
               TableName table;
               // A table dataset preselects its own table; otherwise the first related table is
               // used, or null when none exist.
               if (dataset instanceof TableDataset) {
                  table = ((TableDataset)dataset).toTableRef();
               } else {
                  table = (TableName)this.collectRelatedDatasets(others).stream().findFirst().orElse((Object)null);
               }

               DatasetDialog dialog = new DatasetDialog(this.getShell(), ImportSourceSpec.ofDataset(others, this.collectRelatedDatasets(others), this.findRelatedTables(others), this.columnSource, this::selectTable, (Dataset)byName.get(joined.getParentDatasetName()), table, joined.getJoinConditions(), new ArrayList()));
               dialog.setTitle("Edit dataset properties");
               // Any result other than 0 means the dialog was not confirmed, and nothing is
               // changed.
               if (dialog.open() != 0) {
                  return;
               }

               Dataset oldDataset = joined.getDataset();
               // The new dataset gets a unique name from the chosen table, and renameDataset moves
               // references from the old name to it before the join itself is updated.
               Dataset newDataset = this.toDataset(dialog.getTable());
               this.configuration.renameDataset(oldDataset.getName(), newDataset.getName());
               joined.setDataset(newDataset);
               joined.setParentDatasetName(dialog.getParentDataset().getName());
               joined.setJoinConditions(dialog.getJoinColumns());
               this.refreshAll();
            });
         }
      }));
      // Swapping the root is offered only for table and query roots; a cancelled table choice
      // leaves the configuration as it was.
      this.datasetTree.setChangeRootHandler((ref) -> {
         Dataset dataset = ref.getDataset();
         if (dataset instanceof TableDataset || dataset instanceof QueryDataset) {
            this.runWhenCurrent(() -> {
               TableName table = this.pickTable("Choose root dataset table", this.getShell());
               if (table == null) {
                  return;
               }

               TableDataset newDataset = this.toDataset(table);
               this.configuration.renameDataset(dataset.getName(), newDataset.getName());
               ref.setDataset(newDataset);
               this.refreshAll();
            });
         }

      });
      this.datasetTree.setEditRelationHandler((relation) -> {
         this.runWhenCurrent(() -> {
            Dataset dataset = relation.getContext().getDataset();
            if (!(dataset instanceof TableDataset) && !(dataset instanceof QueryDataset)) {
               Logger.error("This action is not implemented for this dataset type");
            } else {
               // The relation's context is resolved against the configuration before its scope is
               // collected.
               DatasetContext resolved = (new DatasetResolver(this.configuration)).resolve(relation.getContext());
               List others = (List)this.resolveDatasets(resolved).stream().filter((candidate) -> {
                  return !candidate.equals(dataset);
               }).collect(Collectors.toList());
               Dataset target = relation.getContext().getDataset();
               List tables = new ArrayList();
               // A table target preselects its own table; otherwise the dialog offers the tables
               // related to the other datasets, and the first one is preselected.
               if (target instanceof TableDataset) {
                  tables.add(((TableDataset)target).toTableRef());
               }

               if (tables.isEmpty()) {
                  tables.addAll(this.collectRelatedDatasets(others));
               }

               ObjectSourceDialog dialog = new ObjectSourceDialog(this.getShell(), ImportSourceSpec.ofDataset(others, tables, this.findRelatedTables(others), this.columnSource, this::selectTable, resolved.getDataset(), (TableName)tables.stream().findFirst().orElse((Object)null), relation.getContext().getJoinConditions(), new ArrayList()));
               dialog.setTitle("Edit one-to-many relationship");
               if (dialog.open() != 0) {
                  return;
               }

               Dataset parentDataset = dialog.getDataset();
               Dataset newDataset = this.toDataset(dialog.getConnection());
               List joinColumns = dialog.getUnits();
               // The relation gets a new context built from the chosen table, parent dataset and
               // join columns, and datasetsByName drops the old name in favour of the new dataset.
               relation.setContext(new DatasetContext(newDataset, parentDataset.getName(), joinColumns));
               this.configuration.renameDataset(dataset.getName(), newDataset.getName());
               this.datasetsByName.remove(dataset.getName());
               this.datasetsByName.put(newDataset.getName(), newDataset);
               this.refreshAll();
            }

         });
      });
      this.datasetTree.setCleanupHandler(this::resetDatasets);
      // The entered name is trimmed first, so " orders " renamed from "orders" is treated as
      // unchanged and nothing happens; blank names and names of any existing dataset are rejected
      // with a warning.
      this.datasetTree.setRenameHandler((oldName, enteredName) -> {
         String newName = enteredName.trim();
         if (!newName.equals(oldName)) {
            if (StringUtils.isBlank(newName)) {
               MessageDialogs.showWarning(this.getShell(), "Empty name", "Please choose a non-blank name");
            } else if (((Set)this.configuration.getAllDatasets().stream().map(Dataset::getName).collect(Collectors.toSet())).contains(newName)) {
               MessageDialogs.showWarning(this.getShell(), "Duplicate dataset name", String.format("This configuration already contains a dataset named '%s'", newName));
            } else {
               this.configuration.renameDataset(oldName, newName);
               this.refreshAll();
            }
         }
      });
   }

   /**
    * Each button is bound to one or more EditActions and is enabled when any of them applies to
    * the current selection; the cleanup button is enabled separately by whether unused datasets
    * exist.
    */
   private void buildSchemaToolbar(Composite parent) {
      Composite header = new Composite(parent, 0);
      header.setLayoutData(GridDataBuilder.fill().build());
      header.setLayout(GridLayoutBuilder.compact().columns(2).marginSize(0, 5).minHeight(DisplayDpi.scaleX(16)).build());
      Label title = new Label(header, 0);
      title.setLayoutData(GridDataBuilder.fill().align(1, 16777216).build());
      title.setText("Schema view");
      ToolBar toolBar = (ToolBar)TextFactory.TOOLBAR.create(header);
      toolBar.setLayoutData(GridDataBuilder.fill().build());
      ToolItem oneToOneItem = new ToolItem(toolBar, 8);
      oneToOneItem.setImage(ColorPalette.getImage(IconKey.OneToOneAdd));
      oneToOneItem.setToolTipText("Add dataset based on a one-to-one relationship. Optionally add all of its columns as fields too.");
      this.bindAction(oneToOneItem, EditAction.ADD_ONE_TO_ONE);
      DisplayDpi.addSeparator(toolBar, 16);
      ToolItem fieldItem = new ToolItem(toolBar, 8);
      fieldItem.setImage(ColorPalette.getImage(IconKey.ColumnAdd));
      fieldItem.setToolTipText("Add field");
      this.bindActions(fieldItem, Lists.newArrayList(new EditAction[]{EditAction.ADD_FINAL_FIELD, EditAction.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY}));
      ToolItem arrayItem = new ToolItem(toolBar, 8);
      arrayItem.setImage(ColorPalette.getImage(IconKey.ArrayAdd));
      arrayItem.setToolTipText("Add array");
      this.bindActions(arrayItem, Lists.newArrayList(new EditAction[]{EditAction.ADD_ARRAY_FIELD, EditAction.SET_ARRAY_AS_CONTENT_OF_ARRAY}));
      ToolItem objectItem = new ToolItem(toolBar, 8);
      objectItem.setImage(ColorPalette.getImage(IconKey.ObjectAdd));
      objectItem.setToolTipText("Add object");
      this.bindActions(objectItem, Lists.newArrayList(new EditAction[]{EditAction.ADD_OBJECT_FIELD, EditAction.SET_OBJECT_AS_CONTENT_OF_ARRAY}));
      DisplayDpi.addSeparator(toolBar, 16);
      ToolItem editItem = new ToolItem(toolBar, 8);
      editItem.setImage(ColorPalette.getImage(IconKey.Edit));
      editItem.setToolTipText("Edit / rename");
      this.bindActions(editItem, Lists.newArrayList(new EditAction[]{EditAction.EDIT, EditAction.RENAME}));
      ToolItem clearItem = new ToolItem(toolBar, 8);
      clearItem.setImage(ColorPalette.getImage(IconKey.ArrayRemove));
      clearItem.setToolTipText("Clear array content");
      this.bindAction(clearItem, EditAction.CLEAR_ARRAY);
      ToolItem removeItem = new ToolItem(toolBar, 8);
      removeItem.setImage(ColorPalette.getImage(IconKey.Delete));
      removeItem.setToolTipText("Remove selected");
      this.bindActions(removeItem, Lists.newArrayList(new EditAction[]{EditAction.REMOVE_MULTIPLE_FIELDS, EditAction.REMOVE_ONE_FIELD}));
      DisplayDpi.addSeparator(toolBar, 16);
      ToolItem moveUpItem = new ToolItem(toolBar, 8);
      moveUpItem.setImage(ColorPalette.getImage(IconKey.MoveUp));
      moveUpItem.setToolTipText("Move selected field up");
      this.bindAction(moveUpItem, EditAction.MOVE_FIELD_UP);
      ToolItem moveDownItem = new ToolItem(toolBar, 8);
      moveDownItem.setImage(ColorPalette.getImage(IconKey.MoveDown));
      moveDownItem.setToolTipText("Move selected field down");
      this.bindAction(moveDownItem, EditAction.MOVE_FIELD_DOWN);
      DisplayDpi.addSeparator(toolBar, 16);
      this.cleanupItem = new ToolItem(toolBar, 8);
      this.cleanupItem.setImage(ColorPalette.getImage(IconKey.Broom));
      this.cleanupItem.setToolTipText("Clean up unused datasets");
      this.cleanupItem.addSelectionListener(new CleanupListener(this));
   }

   private void buildSchemaTree(Composite parent) {
      this.schemaTree = new FieldTreeView(parent, 0);
      this.schemaTree.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
      this.schemaTree.setInput(this.configuration);
      this.schemaTree.setActionHandler(new SchemaActionHandler(this));
      // Selection changes both update the toolbar and highlight the matching part of the dataset
      // tree.
      this.schemaTree.addSelectionListener(this::updateToolbarState);
      this.schemaTree.addSelectionListener(() -> {
         this.datasetTree.highlight(this.schemaTree.getSelectedNode());
      });
      // The node is treated as the object holding the field; the new name must pass NameValidator
      // and must not already exist in that object before the field is renamed.
      this.schemaTree.setRenameHandler((node, oldValue, newValue) -> {
         ContentNode parentNode = (ContentNode)node;
         String oldName = (String)oldValue;
         String newName = (String)newValue;
         if (!newName.equals(oldName)) {
            List problems = NameValidator.validate(newName, "");
            if (!problems.isEmpty()) {
               this.warnInvalidFieldName(problems);
            } else {
               if (parentNode.hasField(newName)) {
                  this.warnDuplicateFieldName(newName);
                  return;
               }

               parentNode.renameField(oldName, newName, parentNode.getNode(oldName));
               this.refreshAll();
            }
         }
      });
   }

   final void warnDuplicateFieldName(String name) {
      MessageDialogs.showError(this.getShell(), "Duplicate field name", String.format("This object already contains a field named '%s'", name));
   }

   /**
    * The plural "s" is added for more than one name, e.g. ["a", "b"] gives "The datasets 'a,b'
    * cannot be referenced in the target context".
    */
   final void warnUnknownReference(List names) {
      MessageDialogs.showError(this.getShell(), "Unknown Reference", String.format("The dataset" + (names.size() > 1 ? "s" : "") + " '%s' cannot be referenced in the target context", String.join(",", names)));
   }

   final void warnInvalidFieldName(List problems) {
      MessageDialogs.showError(this.getShell(), "Invalid field name", String.join("\n", problems));
   }

   final void warnColumnsUnavailable() {
      MessageDialogs.showError(this.getShell(), "Cannot read the list of columns", AppEnvironment.getProductName() + " cannot determine which columns are available in this context");
   }

   final void warnColumnReadError(Exception error) {
      MessageDialogs.showError(this.getShell(), "Cannot read the list of columns", error.getMessage());
   }

   public MigrationUnit getDataSource() {
      return this.dataSource;
   }

   public DatasetModel getConfiguration() {
      return this.configuration;
   }

   public ImportOptions getImportOptions() {
      return this.importOptions;
   }

   private SqlContext getSqlContext() {
      return this.environment.getSqlContext();
   }

   final MetadataProvider getMetadata() {
      return this.environment.getMetadata();
   }

   final MetadataHelper getMetadataHelper() {
      return new MetadataHelper(this.getMetadata());
   }

   /**
    * Drops the datasets the configuration reports as unused, then refreshes everything.
    */
   final void resetDatasets() {
      this.configuration.pruneUnused();
      this.refreshAll();
   }

   private void bindAction(ToolItem item, EditAction action) {
      this.bindActions(item, Collections.singletonList(action));
   }

   private void bindActions(ToolItem item, List actions) {
      this.actionItems.add(new Pair(item, actions));
      item.addSelectionListener(new MenuActionListener(this, actions));
   }

   // Enables each toolbar item only if one of its actions applies to the current selection
   private void updateToolbarState() {
      // Keys of the action map built for the current schema tree selection, i.e. the actions that
      // apply right now.
      Set available = this.schemaTree.buildActions().keySet();
      Iterator iterator = this.actionItems.iterator();

      while(iterator.hasNext()) {
         Pair entry = (Pair)iterator.next();
         ((ToolItem)entry.getFirst()).setEnabled(((List)entry.getSecond()).stream().anyMatch(available::contains));
      }

      // The cleanup button is skipped when disposed, because enabling a disposed widget fails.
      if (!DisplayDpi.isDisposed(this.cleanupItem)) {
         this.cleanupItem.setEnabled(this.configuration.hasUnusedDatasets());
      }

   }

   /**
    * A null metadata provider gives no columns; a read failure is shown to the user and also gives
    * an empty list.
    */
   private List fetchColumns(Dataset dataset) {
      try {
         return this.getMetadata() == null ? Collections.emptyList() : this.getMetadata().getColumns(dataset);
      } catch (Exception e) {
         this.warnColumnReadError(e);
         return Collections.emptyList();
      }
   }

   /**
    * Resolves the node's dataset context, then lists a ColumnRef for every column of every dataset
    * in scope.
    */
   final List getColumnsFor(TreeNode node) {
      return this.collectColumns((new DatasetResolver(this.configuration)).refForNode(node));
   }

   private List collectColumns(DatasetContext ref) {
      ArrayList columns = new ArrayList();
      Iterator iterator = this.resolveDatasets(ref).iterator();

      while(iterator.hasNext()) {
         Dataset dataset = (Dataset)iterator.next();
         columns.addAll(this.listColumnRefs(dataset));
      }

      return columns;
   }

   private List resolveDatasets(DatasetContext ref) {
      return (new DatasetResolver(this.configuration)).collectDatasets(ref);
   }

   /**
    * Returns the datasets reachable from the object's context, not their columns.
    */
   final List getFieldColumns(ContentNode node) {
      DatasetResolver resolver = new DatasetResolver(this.configuration);
      return resolver.collectDatasets(resolver.refForObject(node));
   }

   /**
    * Pairs each column from the column source with its dataset's name.
    */
   private List listColumnRefs(Dataset dataset) {
      return (List)this.columnSource.listColumns(dataset).stream().map((column) -> {
         return new ColumnRef(dataset.getName(), column);
      }).collect(Collectors.toList());
   }

   /**
    * Builds a name-to-dataset map in which configuration datasets overwrite same-named entries
    * from datasetsByName, then scans the owner's columns for an exact name match; an unknown
    * dataset, no match or a read failure yields null.
    */
   private ColumnInfo resolveColumn(ColumnRef ref) {
      try {
         HashMap datasets = new HashMap();
         datasets.putAll(this.datasetsByName);
         Iterator iterator = this.configuration.getAllDatasets().iterator();

         while(iterator.hasNext()) {
            Dataset dataset = (Dataset)iterator.next();
            datasets.put(dataset.getName(), dataset);
         }

         Dataset owner = (Dataset)datasets.get(ref.getDatasetName());
         if (owner == null) {
            return null;
         } else {
            Iterator columns = this.fetchColumns(owner).iterator();

            ColumnInfo column;
            do {
               if (!columns.hasNext()) {
                  return null;
               }

               column = (ColumnInfo)columns.next();
            } while(!column.getName().equals(ref.getColumn()));

            return column;
         }
      } catch (Exception e) {
         this.warnColumnReadError(e);
         return null;
      }
   }

   /**
    * The dataset name starts from the table name and is made unique against every dataset name
    * already in the configuration.
    */
   private TableDataset toDataset(TableName table) {
      Set usedNames = (Set)this.configuration.getAllDatasets().stream().map(Dataset::getName).collect(Collectors.toSet());
      String tableName = table.getTable();
      return new TableDataset(NumberFormatter.uniqueName(tableName, usedNames), table.getDatabase(), table.getSchema(), table.getTable());
   }

   /**
    * Only table datasets contribute foreign keys; query datasets are skipped, and duplicate keys
    * are removed.
    */
   final List findRelatedTables(List datasets) {
      if (this.getMetadata() == null) {
         return Collections.emptyList();
      } else {
         ArrayList related = new ArrayList();
         Iterator iterator = datasets.iterator();

         while(iterator.hasNext()) {
            Dataset dataset = (Dataset)iterator.next();
            if (dataset instanceof TableDataset) {
               related.addAll(this.getMetadata().getForeignKeys(((TableDataset)dataset).toTableRef()));
            }
         }

         return CommonUtils.distinct(related);
      }
   }

   /**
    * Both ends of every foreign key are collected and trimmed, e.g. a key from orders to customers
    * adds both tables, and duplicates are removed.
    */
   private List collectTableKeys(List tables) {
      ArrayList keys = new ArrayList();
      if (this.getMetadata() == null) {
         return keys;
      } else {
         Iterator iterator = tables.iterator();

         while(iterator.hasNext()) {
            TableName table = (TableName)iterator.next();
            Iterator foreignKeys = this.getMetadata().getForeignKeys(table).iterator();

            while(foreignKeys.hasNext()) {
               ForeignKey foreignKey = (ForeignKey)foreignKeys.next();
               keys.add(foreignKey.getSourceTable().trimmed());
               keys.add(foreignKey.getTargetTable().trimmed());
            }
         }

         return CommonUtils.distinct(keys);
      }
   }

   /**
    * The timestamp is set first, so any runWhenCurrent callback requested before this refresh is
    * aborted.
    */
   void refreshAll() {
      this.lastChangeTime = Instant.now();
      Iterator iterator = this.refreshListeners.iterator();

      while(iterator.hasNext()) {
         Runnable listener = (Runnable)iterator.next();
         listener.run();
      }

      if (!DisplayDpi.isDisposed(this)) {
         this.datasetTree.refresh();
         this.schemaTree.refresh();
         this.updateToolbarState();
         if (this.getSqlContext() != null) {
            this.runPreview();
         } else {
            // Without an SQL context the old preview is cleared, as it no longer matches the
            // configuration.
            this.resultPreview.clear();
         }

      }
   }

   /**
    * Every table in the configuration, plus each table linked by a foreign key to a table among
    * the given datasets, with duplicates removed.
    */
   final List collectRelatedDatasets(List datasets) {
      ArrayList tables = new ArrayList();
      Iterator iterator = this.configuration.getAllDatasets().iterator();

      ArrayList ownTables;
      while(iterator.hasNext()) {
         Dataset dataset = (Dataset)iterator.next();
         if (dataset instanceof TableDataset) {
            tables.add(((TableDataset)dataset).toTableRef());
         }
      }

      ownTables = new ArrayList();
      iterator = datasets.iterator();

      while(iterator.hasNext()) {
         Dataset dataset = (Dataset)iterator.next();
         if (dataset instanceof TableDataset) {
            ownTables.add(((TableDataset)dataset).toTableRef());
         }
      }

      tables.addAll(this.collectTableKeys(ownTables));
      return CommonUtils.distinct(tables);
   }

   // Starts a background preview run and cancels the previous one
   private void runPreview() {
      // The preview always shows at most 10 documents.
      int documentLimit = 10;
      int arrayLimit = -1;
      // The array limit is -1 when the box is unticked or the text is not a number.
      if (this.limitArraysCheckbox.getSelection()) {
         try {
            arrayLimit = Integer.parseInt(this.arrayLimitText.getText());
         } catch (NumberFormatException e) {
            arrayLimit = -1;
         }
      }

      PreviewSource source = new PreviewSource(this.getSqlContext(), this.configuration, this.importOptions, documentLimit, arrayLimit);
      DocumentSelection selection = new DocumentSelection();
      DocumentTask task = new DocumentTask(source, selection);
      TaskHandle handle = new TaskHandle(new PreviewCallback(this, selection));
      task.setHandle(handle);
      // The previous run is cancelled before its handle is replaced by the new one.
      if (this.previewTask != null) {
         this.previewTask.cancel();
      }

      this.previewTask = handle;
      this.resultPreview.setBusy(true);
      (new Thread(task)).start();
   }

   /**
    * Passed as a method reference to the dataset dialogs so they can open the same table picker.
    */
   final TableName selectTable(Shell shell) {
      return this.pickTable("Select table", shell);
   }

   /**
    * Returns null when there is no SQL context, the dialog is not confirmed or no table is
    * selected; otherwise the trimmed catalog, schema and table name.
    */
   private TableName pickTable(String title, Shell shell) {
      if (this.getSqlContext() == null) {
         return null;
      } else {
         BucketHolder dialog = new BucketHolder(shell, this.getSqlContext());
         dialog.setTitle(title);
         if (dialog.open() != 0) {
            return null;
         } else {
            TableInfo selected = dialog.getSelectedTable();
            if (selected == null) {
               return null;
            } else {
               TableName table = new TableName(selected.getCatalog(), selected.getSchema(), selected.getName());
               TableName normalized = table.trimmed();
               return normalized;
            }
         }
      }
   }

   // Runs the action once metadata is fetched, unless the configuration changed in the meantime
   final void runWhenCurrent(Runnable action) {
      // Captured before the fetch starts; e.g. a request at t=10, an edit at t=12 and a callback
      // at t=15 gives lastChangeTime after the request, so the action is dropped.
      Instant requestTime = Instant.now();
      this.environment.fetchMetadata(this.configuration, () -> {
         if (this.lastChangeTime != null && this.lastChangeTime.isAfter(requestTime)) {
            Logger.warn("Configuration changed while fetching metadata; aborting.");
         } else {
            // The tab may have been closed while metadata was loading, so the action runs only if
            // it still exists.
            if (!DisplayDpi.isDisposed(this)) {
               action.run();
            }

         }
      });
   }

   public void addRefreshListener(Runnable listener) {
      this.refreshListeners.add(listener);
   }

   /**
    * Closing is never blocked, whether forced or not.
    */
   @Override
   public boolean canClose(boolean force) {
      return true;
   }

   /**
    * Wraps this tab so its state can be saved as settings.
    */
   @Override
   public final SettingsMap createSettings() {
      return new TabSettings(this);
   }
}
