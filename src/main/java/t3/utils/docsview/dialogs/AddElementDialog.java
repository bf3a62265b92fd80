/*
 * Builds the "Add Element" dialog on top of AbstractProfileComposite. The field and value controls
 * come from the base class, and this class adds a title, its own button bar and, when collection
 * history is supported, a check box bound to the shared CollectionHistorySupport. Callers pass the
 * starting JSON through openWithJson, which stores it before the dialog opens. Toggling the check
 * box goes through UpdateHistoryListener, which writes the choice back to the same history object.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.common.history.CollectionHistorySupport;
import app.utils.Formatter;
import app.utils.document.FieldType;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class AddElementDialog
  extends AbstractProfileComposite
{
  protected FieldType fieldType;
  /**
   * Package-visible so that UpdateHistoryListener can reach it.
   */
  CollectionHistorySupport collectionHistory;
  
  public AddElementDialog(Shell parentShell, Formatter formatter, FieldType fieldType, CollectionHistorySupport history)
  {
    super(parentShell, formatter);
    
    collectionHistory = history;
    
    elementType = fieldType;
  }
  
  /**
   * initialJson must be set before super.open(), because open builds the dialog area that reads
   * it. The JFace return code of open is passed through.
   */
  public int openWithJson(String json)
  {
    initialJson = json;
    
    return super.open();
  }
  
  @Override
  protected void configureShell(Shell newShell)
  {
    super.configureShell(newShell);
    
    newShell.setText("Add Element");
  }
  
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite)super.createDialogArea(parent);
    
    // Field controls are created before value controls, and this fixes their order in the
    // composite.
    createFieldControls(composite);
    createValueControls(composite);
    
    Shell shell = getShell();
    if (shell != null) {
      shell.addShellListener(new ColorSelectionListener(this));
    }
    
    if (collectionHistory.isHistorySupported()) {
      // The history container is parented to parent, not to composite, so it sits as a separate
      // row below the profile controls.
      Composite container = new Composite(parent, 0);
      container.setLayout(GridLayoutBuilder.create()
        .numColumns(1).equalWidth(false).margins(10, 10)
        .spacing(10, 10).build());
      
      Button historyCheckbox = new Button(container, 32);
      historyCheckbox.setLayoutData(GridDataBuilder.create()
        .align(4, 4).grab(true, false).build());
      historyCheckbox.setText(
        "Add documents updated through this operation to Collection History.");
      

      // The box can be used only when history is enabled, the collection is tracked and updates
      // are recorded. Its ticked state follows isRecordUpdates alone.
      historyCheckbox.setEnabled((collectionHistory.isHistoryEnabled()) && (collectionHistory.isCollectionTracked()) && (collectionHistory.isRecordUpdates()));
      
      historyCheckbox.setSelection(collectionHistory.isRecordUpdates());
      
      historyCheckbox.addSelectionListener(new UpdateHistoryListener(this, historyCheckbox));
      

      Text messageLabel = new Text(container, 64);
      messageLabel.setLayoutData(GridDataBuilder.create()
        .align(4, 4).grab(true, false).build());
      

      messageLabel.setEditable(false);
      messageLabel.setBackground(parent.getBackground());
      messageLabel.setText(
        "This may increase the time necessary to complete this operation.");
      

      messageLabel.setEnabled((collectionHistory.isHistoryEnabled()) && (collectionHistory.isCollectionTracked()) && (collectionHistory.isRecordUpdates()));
    }
    
    return composite;
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    // Id 0 is JFace's OK id, so pressing "Add Element" runs okPressed. The true argument makes it
    // the default button for Enter.
    createButton(parent, 0, "Add Element", true);
    
    createButton(parent, 1, IDialogConstants.CANCEL_LABEL, false);
  }
}
