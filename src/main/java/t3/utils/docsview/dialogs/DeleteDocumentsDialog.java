/*
 * Lets the user enter a JSON query for the documents to delete, prefilled from one of three
 * presets, check it with a JsonValidator and confirm. Callers set the selected-documents JSON, the
 * collection-view query and the preset mode before the dialog opens. createDialogArea uses these
 * values to fill the preset combo, and initContents writes the chosen preset into the editor. On
 * Delete, okPressed copies the editor text into queryJson, which getQueryJson returns after the
 * dialog closes. An optional check box writes the record-deletes choice into the shared
 * CollectionHistorySupport through DeleteHistoryListener.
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
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TextFactory;

public class DeleteDocumentsDialog
  extends BaseDialog
{
  private final JsonValidator validator;
  private JsonEditor queryEditor;
  /**
   * Stays "{}" unless Delete is pressed, because only okPressed overwrites it.
   */
  private String queryJson = "{}";
  private DeleteQueryMode queryMode = DeleteQueryMode.SEARCH_QUERY;
  /**
   * An empty value means no selection was supplied, and then the "Selected Document(s)" preset is
   * not offered.
   */
  private String selectedDocsJson = "";
  private String collectionViewQuery = "";
  private Combo presetCombo;
  private final JsonFormatter jsonFormatter;
  /**
   * Package-visible so that DeleteHistoryListener can call setRecordOperation on it.
   */
  final CollectionHistorySupport collectionHistory;
  
  public DeleteDocumentsDialog(Shell parentShell, JsonValidator validator, CollectionHistorySupport cHist)
  {
    super(parentShell);
    
    this.validator = validator;
    collectionHistory = cHist;
    
    // The formatter indents with the theme tab size, the same width the editor uses, so formatted
    // presets line up with typed text.
    int tabSize = ThemeManager.getInstance().getTabSize();
    jsonFormatter = new JsonFormatter(tabSize);
    
    setDialogTitle("Delete Documents");
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    parent.setLayoutData(GridDataBuilder.create()
      .align(4, 16777216).grab(true, false).build());
    

    Button validateButton = createButton(parent, 3, "&Validate JSON", false);
    

    validateButton.addSelectionListener(new ValidateQueryListener(this));
    

    // The spacer grabs the spare row width and pushes the Delete and Cancel buttons to the right
    // edge.
    Label spacer = new Label(parent, 0);
    spacer.setLayoutData(GridDataBuilder.create()
      .align(4, 16777216).grab(true, false).build());
    



    // JFace's createButton adds one grid column for each button it makes, but the spacer label is
    // added directly. The column count is therefore raised by hand, or the last button would wrap
    // onto a new row. Unequal column widths let the spacer take the free space.
    GridLayout ll = (GridLayout)parent.getLayout();
    ll.numColumns += 1;
    ll.makeColumnsEqualWidth = false;
    
    // Button order follows platform convention: on Windows the action comes before Cancel, and
    // elsewhere Cancel comes first.
    if (Platform.isWindows())
    {
      createButton(parent, 0, "&Delete", false);
      createButton(parent, 1, IDialogConstants.CANCEL_LABEL, false);
    }
    else
    {
      createButton(parent, 1, IDialogConstants.CANCEL_LABEL, false);
      createButton(parent, 0, "&Delete", false);
    }
  }
  
  @Override
  protected void okPressed()
  {
    // The text is read before super.okPressed closes the dialog and disposes the editor, so
    // getQueryJson still has it afterwards.
    queryJson = queryEditor.getText();
    
    super.okPressed();
  }
  
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite)super.createDialogArea(parent);
    composite.setLayoutData(GridDataBuilder.create()
      .align(4, 4).grab(true, true).hint(500, 350).build());
    






    composite.setLayout(GridLayoutBuilder.create()
      .numColumns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());
    

    Label l1 = new Label(composite, 64);
    l1.setLayoutData(GridDataBuilder.create()
      .align(4, 16777216).grab(true, false).build());
    

    l1.setText("Delete document(s) matching the query below:");
    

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
    // The third item exists only when selected-documents JSON was given. Otherwise a SELECTION
    // mode falls back to SEARCH_QUERY, so select(2) never targets a missing item. For example, an
    // empty selectedDocsJson with mode SELECTION ends with index 1 selected.
    if (!selectedDocsJson.isEmpty()) {
      presetCombo.add("Selected Document(s)");
    } else if (queryMode == DeleteQueryMode.SELECTION) {
      queryMode = DeleteQueryMode.SEARCH_QUERY;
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
    
    

    presetCombo.addSelectionListener(new ProfilerView(this));
    
    if (collectionHistory.isHistorySupported()) {
      Composite historyExtra = new Composite(composite, 0);
      historyExtra.setLayout(GridLayoutBuilder.create()
        .spacing(0, 0).margins(-1, 5)
        .build());
      historyExtra.setLayoutData(GridDataBuilder.create()
        .align(4, 4).grab(true, false)
        .build());
      

      Button addHistory = new Button(historyExtra, 32);
      addHistory.setLayoutData(GridDataBuilder.create()
        .align(4, 4).grab(true, false).build());
      addHistory.setText(
        "Add documents deleted through this operation to Collection History.");
      

      // Enabled only when history is on, the collection is tracked and deletes are recorded. The
      // ticked state follows isRecordDeletes alone.
      addHistory.setEnabled((collectionHistory.isHistoryEnabled()) && (collectionHistory.isCollectionTracked()) && (collectionHistory.isRecordDeletes()));
      
      addHistory.setSelection(collectionHistory.isRecordDeletes());
      
      addHistory.addSelectionListener(new DeleteHistoryListener(this, addHistory));
      

      // A read-only Text given the container's background so that it reads as a label.
      Text explainLabel = new Text(historyExtra, 64);
      explainLabel.setLayoutData(GridDataBuilder.create()
        .align(4, 4).grab(true, false).build());
      

      explainLabel.setEditable(false);
      explainLabel.setBackground(historyExtra.getBackground());
      explainLabel.setText(
        "This may increase the time necessary to complete this operation.");
      

      explainLabel.setEnabled((collectionHistory.isHistoryEnabled()) && (collectionHistory.isCollectionTracked()) && (collectionHistory.isRecordDeletes()));
    }
    
    return composite;
  }
  
  protected void applyPresetQuery()
  {
    // The indices match the order in which the items were added. Index -1 (no selection, for
    // example after the user edited the text) leaves the editor unchanged. Case 0 runs "{}"
    // through the formatter so that even the empty query has the formatter's layout.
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
  
  public String getQueryJson() {
    return queryJson;
  }
  
  protected void validateQuery() {
    try {
      // Validation runs on the live editor text, so it works before Delete is pressed and does not
      // change queryJson.
      validator.validateJson(queryEditor.getText(), false);
    } catch (ParseFailure e) {
      MessageDialogs.showMessage(
        getShell(), "JSON Validation", 
        "Query JSON is not valid:\n\n" + e.getMessage() + 
        " at line " + e.getLine() + ", col " + e.getColumn());
      

      // A zero-width selection at the error offset puts the caret on the error. The early return
      // skips the success message.
      queryEditor.selectRange(e.getOffset(), e.getOffset());
      queryEditor.getViewer().getTextWidget().setFocus();
      return;
    }
    
    MessageDialogs.showMessage(getShell(), "JSON Validation", "Query JSON is valid.");
  }
  
  @Override
  protected void initContents()
  {
    // Runs once the widgets exist, because it reads presetCombo and writes into queryEditor.
    applyPresetQuery();
  }
  
  public void setSelectedDocuments(String json) {
    // Stored already formatted. It must be called before the dialog area is built, or the
    // selection preset is not offered.
    selectedDocsJson = jsonFormatter.format(json);
  }
  
  public void setCollectionViewQuery(String json) {
    collectionViewQuery = jsonFormatter.format(json);
  }
  
  public void setQueryMode(DeleteQueryMode mode) {
    queryMode = mode;
  }
}
