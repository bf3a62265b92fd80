/*
 * Collects a query and an update command, each in its own JSON editor on a "Query" and an "Update"
 * tab, plus upsert and multi flags and an optional collection-history check box. Callers supply
 * the update text, the collection-view query, the selected documents and the preset mode before
 * the dialog opens. createDialogArea builds both panes, and initContents writes the chosen preset
 * query and the update text into the editors. The update can be a plain update document or an
 * aggregation pipeline, and radio buttons swap the editor between the two stored forms. On Update,
 * okPressed copies the editor texts and check boxes into fields that the getters read after the
 * dialog closes.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.common.history.CollectionHistorySupport;
import app.utils.Platform;
import t3.utils.editor.JsonEditorSettings;
import t3.utils.editor.json.JsonEditor;
import t3.utils.editor.json.JsonFormatter;
import t3.utils.gui.SimpleGridLayouts;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.query.JsonValidator;
import t3.utils.errors.ParseFailure;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TabbedSections;
import t3.utils.widgets.TextFactory;

public class UpdateDocumentsDialog
  extends BaseDialog
{
  private TabbedSections tabs;
  private final JsonValidator validator;
  private JsonEditor queryEditor;
  private JsonEditor updateEditor;
  /**
   * queryJson stays "{}" until okPressed. updateJson is replaced by setUpdateJson and again by
   * okPressed.
   */
  private String queryJson = "{}";
  private String updateJson = "{}";
  /**
   * When false, the update pane gets no mode radio buttons.
   */
  private boolean showUpdateMode;
  /**
   * Package-visible so that the history listener can reach it.
   */
  CollectionHistorySupport collectionHistory;
  private boolean usePipeline = false;
  private boolean upsert = false;
  private boolean multi = false;
  private Button upsertButton;
  private Button multiButton;
  private Button simpleUpdateButton;
  private Button pipelineButton;
  private UpdateQueryMode queryMode = UpdateQueryMode.SEARCH_QUERY;
  private String selectedDocsJson = "";
  private String collectionViewQuery = "";
  /**
   * Formatted versions of the text given to setUpdateJson, one for each update mode.
   * onUpdateModeChanged swaps them into the editor.
   */
  private String simpleUpdateJson = "";
  private String pipelineUpdateJson = "";
  private Combo presetCombo;
  private JsonFormatter jsonFormatter;
  /**
   * Passed to every validation call and returned by isCaseSensitive.
   */
  private boolean strict;
  
  public UpdateDocumentsDialog(Shell parentShell, JsonValidator validator, boolean showUpdateOption, boolean strictMode, CollectionHistorySupport cHist)
  {
    super(parentShell);
    
    this.validator = validator;
    showUpdateMode = showUpdateOption;
    collectionHistory = cHist;
    
    int tabSize = ThemeManager.getInstance().getTabSize();
    jsonFormatter = new JsonFormatter(tabSize);
    
    strict = strictMode;
    
    setDialogTitle("Update Documents");
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    parent.setLayoutData(GridDataBuilder.create()
      .align(4, 16777216).grab(true, false).build());
    

    Button validateButton = createButton(parent, 3, "&Validate JSON", false);
    

    validateButton.addSelectionListener(new ValidateJsonListener(this));
    

    // The spacer grabs the spare width and pushes the Update and Cancel buttons to the right.
    Label spacer = new Label(parent, 0);
    spacer.setLayoutData(GridDataBuilder.create()
      .align(4, 16777216).grab(true, false).build());
    



    // createButton adds a column for each button, but the spacer is added directly. The count is
    // raised by hand so that the last button does not wrap.
    GridLayout ll = (GridLayout)parent.getLayout();
    ll.numColumns += 1;
    ll.makeColumnsEqualWidth = false;
    
    // On Windows the action comes before Cancel, and elsewhere Cancel comes first.
    if (Platform.isWindows())
    {
      createButton(parent, 0, "&Update", false);
      createButton(parent, 1, IDialogConstants.CANCEL_LABEL, false);
    }
    else
    {
      createButton(parent, 1, IDialogConstants.CANCEL_LABEL, false);
      createButton(parent, 0, "&Update", false);
    }
  }
  

  @Override
  protected void okPressed()
  {
    // Editor texts and check box states are copied before super.okPressed closes the dialog and
    // disposes the widgets. The getters return these copies.
    queryJson = queryEditor.getText();
    updateJson = updateEditor.getText();
    upsert = upsertButton.getSelection();
    multi = multiButton.getSelection();
    
    super.okPressed();
  }
  
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite)super.createDialogArea(parent);
    composite.setLayoutData(GridDataBuilder.create()
      .align(4, 4).grab(true, true).hint(500, 350).build());
    

    composite.setLayout(GridLayoutBuilder.create()
      .numColumns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());
    


    // The query pane is added first, so it is tab 0 and the update pane is tab 1. validateJsons
    // switches to these indices.
    tabs = new TabbedSections(composite, true);
    tabs.setLayoutData(GridDataBuilder.create()
      .align(4, 4).grab(true, true).build());
    

    tabs.addTab("Query", createQueryPane(tabs));
    
    tabs.addTab("Update", createUpdatePane(tabs));
    
    Composite upsertArea = new Composite(composite, 0);
    upsertArea.setLayoutData(GridDataBuilder.create()
      .align(4, 4).grab(false, false).build());
    

    // A single row holds the upsert and multi check boxes with their help icons.
    GridLayout ul = SimpleGridLayouts.withColumns(7);
    
    upsertArea.setLayout(ul);
    

    upsertButton = new Button(upsertArea, 32);
    upsertButton.setText("Upsert");
    DisplayDpi.addHelpIcon(upsertArea, "If set to true, this will create a new document when no document matches the query criteria.\n\nIf set to false, no new document will be inserted when no match is found.", 400);
    






    // The history area is parented to composite, not upsertArea. It therefore lands below the
    // upsert row, even though its code runs between the upsert and multi controls.
    if (collectionHistory.isHistorySupported()) {
      Composite extra = new Composite(composite, 0);
      extra.setLayout(GridLayoutBuilder.create().spacing(0, 0).margins(-1, 5)
        .build());
      
      extra.setLayoutData(GridDataBuilder.create()
        .align(4, 4).grab(true, false).build());
      

      Button historyCheckbox = new Button(extra, 32);
      historyCheckbox.setLayoutData(GridDataBuilder.create()
        .align(4, 4).grab(true, false).build());
      historyCheckbox.setText(
        "Add documents updated through this operation to Collection History.");
      

      // Enabled only when history is on, the collection is tracked and updates are recorded. The
      // ticked state follows isRecordUpdates alone.
      historyCheckbox.setEnabled((collectionHistory.isHistoryEnabled()) && (collectionHistory.isCollectionTracked()) && (collectionHistory.isRecordUpdates()));
      
      historyCheckbox.setSelection(collectionHistory.isRecordUpdates());
      
      historyCheckbox.addSelectionListener(new UpdateDocumentsHistoryListener(this, historyCheckbox));
      

      Text messageLabel = new Text(extra, 64);
      messageLabel.setLayoutData(GridDataBuilder.create()
        .align(4, 4).grab(true, false).build());
      

      messageLabel.setEditable(false);
      messageLabel.setBackground(parent.getBackground());
      messageLabel.setText(
        "This may increase the time necessary to complete this operation.");
      

      messageLabel.setEnabled((collectionHistory.isHistoryEnabled()) && (collectionHistory.isCollectionTracked()) && (collectionHistory.isRecordUpdates()));
    }
    
    // An empty label separates the upsert group from the multi group in the row.
    new Label(upsertArea, 0);
    
    multiButton = new Button(upsertArea, 32);
    multiButton.setText("Multi");
    // Multi starts ticked. The multi field itself stays false until okPressed copies this state.
    multiButton.setSelection(true);
    DisplayDpi.addHelpIcon(upsertArea, "If set to true, this will update multiple documents that meet the query criteria.\n\nIf set to false, this will update only one document.", 400);
    





    try
    {
      // The focus request is deferred through runLater. Any exception is logged so that building
      // the dialog area still completes.
      DisplayDpi.runLater(queryEditor, (Runnable)(() -> queryEditor.setFocus()));
    }
    catch (Exception ex) {
      Logger.error(ex);
    }
    
    return composite;
  }
  
  protected Composite createQueryPane(Composite parent) {
    Composite composite = new Composite(parent, 0);
    composite.setLayoutData(GridDataBuilder.create()
      .align(4, 4).span(1, 1).grab(true, true).build());
    


    composite.setLayout(GridLayoutBuilder.create()
      .numColumns(1).equalWidth(false).spacing(10, 10).build());
    

    Label l1 = new Label(composite, 64);
    l1.setLayoutData(GridDataBuilder.create()
      .align(4, 16777216).grab(true, false).build());
    

    l1.setText("Update document(s) matching the query below:");
    

    queryEditor = new JsonEditor(composite, 2048, 
      JsonEditorSettings.JAVA_JSON, 1030);
    




    queryEditor.setLayoutData(GridDataBuilder.create()
      .align(4, 4).span(2, 1).grab(true, true).build());
    






    // Any edit clears the preset selection, so the combo stops naming a preset the text may no
    // longer match.
    queryEditor.getViewer().getTextWidget()
      .addModifyListener(e -> {
        if (presetCombo.getSelectionIndex() >= 0)
          presetCombo.deselectAll();
      });
    
    int tabSize = ThemeManager.getInstance().getTabSize();
    queryEditor.setTabWidth(tabSize);
    
    Composite presetArea = new Composite(composite, 0);
    presetArea.setLayoutData(GridDataBuilder.create()
      .align(4, 4).grab(true, false).build());
    

    GridLayout presetLayout = SimpleGridLayouts.withColumns(2);
    presetArea.setLayout(presetLayout);
    

    Label l2 = new Label(presetArea, 0);
    l2.setText("Apply predefined query:");
    

    presetCombo = ((Combo)TextFactory.COMBO.create(presetArea));
    presetCombo.setLayoutData(GridDataBuilder.create()
      .align(131072, 4).grab(false, false).build());
    




    presetCombo.add("All Documents");
    presetCombo.add("Search Query from Collection View");
    // The selection item is added only when selected JSON exists. Otherwise a SELECTION mode falls
    // back to SEARCH_QUERY, so an empty selectedDocsJson with SELECTION selects index 1 instead of
    // a missing index 2.
    if (!selectedDocsJson.isEmpty()) {
      presetCombo.add("Selected Document(s)");
    } else if (queryMode == UpdateQueryMode.SELECTION) {
      queryMode = UpdateQueryMode.SEARCH_QUERY;
    }
    switch (queryMode) {
    case SEARCH_QUERY: 
      presetCombo.select(1);
      break;
    case ALL: 
      presetCombo.select(0);
      break;
    case SELECTION: 
      presetCombo.select(2);
    }
    
    

    presetCombo.addSelectionListener(new SortMode(this));
    
    return composite;
  }
  
  protected Composite createUpdatePane(Composite parent) {
    Composite composite = new Composite(parent, 0);
    composite.setLayoutData(GridDataBuilder.create()
      .align(4, 4).span(1, 1).grab(true, true).build());
    


    composite.setLayout(GridLayoutBuilder.create()
      .numColumns(1).equalWidth(false).spacing(10, 10).build());
    

    Label l1 = new Label(composite, 64);
    l1.setLayoutData(GridDataBuilder.create()
      .align(4, 4).grab(true, false).build());
    

    l1.setText("Update command to be run on found document(s):");
    

    updateEditor = new JsonEditor(composite, 2048, 
      JsonEditorSettings.JAVA_JSON, 1030);
    




    updateEditor.setLayoutData(GridDataBuilder.create()
      .align(4, 4).grab(true, true).build());
    
    int tabSize = ThemeManager.getInstance().getTabSize();
    updateEditor.setTabWidth(tabSize);
    
    if (showUpdateMode) {
      Label l2 = new Label(composite, 0);
      l2.setText("Update mode:");
      

      Composite updateModeArea = new Composite(composite, 0);
      updateModeArea.setLayoutData(GridDataBuilder.create()
        .align(4, 4).grab(true, false).build());
      

      GridLayout ul = SimpleGridLayouts.withColumns(1);
      
      updateModeArea.setLayout(ul);
      

      simpleUpdateButton = new Button(updateModeArea, 16);
      simpleUpdateButton.setText("Simple Update with Update Document");
      
      pipelineButton = new Button(updateModeArea, 16);
      pipelineButton.setText("Update with Aggregation Pipeline");
      // The radios start from usePipeline, which is false unless the mode was changed earlier.
      if (!usePipeline) {
        simpleUpdateButton.setSelection(true);
      } else {
        pipelineButton.setSelection(true);
      }
      
      // One listener instance serves both radio buttons and is given this dialog.
      CycleException modeChangeListener = new CycleException(this);
      

      simpleUpdateButton.addSelectionListener(modeChangeListener);
      pipelineButton.addSelectionListener(modeChangeListener);
    }
    
    return composite;
  }
  
  protected void applyPresetQuery()
  {
    // The indices match the order the items were added. Index -1 after a user edit leaves the
    // editor unchanged, and case 0 formats "{}".
    switch (presetCombo.getSelectionIndex()) {
    case 0: 
      queryEditor.replaceText(jsonFormatter.format("{}"));
      break;
    case 1: 
      queryEditor.replaceText(collectionViewQuery);
      break;
    case 2: 
      queryEditor.replaceText(selectedDocsJson);
    }
  }
  
  protected void onUpdateModeChanged() {
    // The simple radio's state decides the mode. The editor is refilled with the stored text for
    // that mode, which replaces whatever it held.
    if (simpleUpdateButton.getSelection()) {
      updateEditor.replaceText(simpleUpdateJson);
      usePipeline = false;
    } else {
      updateEditor.replaceText(pipelineUpdateJson);
      usePipeline = true;
    }
  }
  
  public String getQueryJson() {
    return queryJson;
  }
  
  public String getUpdateJson() {
    // In pipeline mode the text is wrapped. For example, "[{$set:{a:1}}]" is returned as
    // "{updatePipe:[{$set:{a:1}}]}".
    return !usePipeline ? updateJson : new StringBuilder().append("{updatePipe:").append(updateJson).append("}").toString();
  }
  

  public void setUpdateJson(String json)
  {
    // Both mode texts are prepared at once. For example, "{$set:{a:1}}" is formatted for simple
    // mode, and the pipeline form is formatted from "[{$set:{a:1}}]". updateJson also takes the
    // simple form so that initContents shows it.
    simpleUpdateJson = jsonFormatter.format(json);
    updateJson = simpleUpdateJson;
    pipelineUpdateJson = jsonFormatter.format(new StringBuilder().append("[").append(json).append("]").toString());
  }
  

  public boolean isUsePipeline()
  {
    return usePipeline;
  }
  
  public boolean isUpsert() {
    return upsert;
  }
  
  public boolean isMulti() {
    return multi;
  }

  /**
   * Returns the strict flag given to the constructor, the same flag used for validation.
   */
  public boolean isCaseSensitive() {
    return strict;
  }
  

  protected void validateJsons()
  {
    try
    {
      // The query is checked first. On failure, the dialog switches to tab 0, puts the caret at
      // the error and returns without checking the update.
      validator.validateJson(queryEditor.getText(), strict);
    } catch (ParseFailure e) {
      MessageDialogs.showMessage(
        getShell(), "JSON Validation", 
        "Query JSON is not valid:\n\n" + e.getMessage() + 
        " at line " + e.getLine() + ", col " + e.getColumn());
      

      tabs.setSelection(0);
      queryEditor.selectRange(e.getOffset(), e.getOffset());
      queryEditor.setFocus();
      return;
    }
    try
    {
      String json = updateEditor.getText();
      // The text is wrapped the same way getUpdateJson wraps it, so the validator sees the text
      // that would be sent.
      if (usePipeline) {
        json = new StringBuilder().append("{updatePipe:").append(json).append("}").toString();
      }
      validator.validateJson(json, strict);
    } catch (ParseFailure e) {
      MessageDialogs.showMessage(
        getShell(), "JSON Validation", 
        "Update JSON is not valid:\n\n" + e.getMessage() + 
        " at line " + e.getLine() + ", col " + e.getColumn());
      

      // Switches to the update tab before placing the caret, so the error position is visible.
      tabs.setSelection(1);
      updateEditor.selectRange(e.getOffset(), e.getOffset());
      updateEditor.setFocus();
      return;
    }
    
    MessageDialogs.showMessage(getShell(), "JSON Validation", 
      "Query and update JSON texts are valid.");
  }
  
  @Override
  protected void initContents()
  {
    // The preset query is written first, then the update text. That text is the simple form from
    // setUpdateJson, or "{}" if setUpdateJson was never called.
    applyPresetQuery();
    updateEditor.setText(updateJson);
    try
    {
      // Any exception from focusing is ignored so that initContents finishes.
      updateEditor.getViewer().getTextWidget().setFocus();
    } catch (Exception ex) {}
  }
  
  public void setSelectedDocuments(String json)
  {
    // Stored already formatted. It must be set before the query pane is built, or the selection
    // preset is not offered.
    selectedDocsJson = jsonFormatter.format(json);
  }
  
  public void setCollectionViewQuery(String json) {
    collectionViewQuery = jsonFormatter.format(json);
  }
  
  public void setQueryMode(UpdateQueryMode mode) {
    queryMode = mode;
  }
}
