/*
 * Asks where a field is removed from. There are radio buttons for the current document and the
 * whole collection, plus a third for the current query only when that query is not blank. Skip and
 * limit checkboxes appear only when a query exists and the builder enabled them. okPressed copies
 * the chosen radio index and the checkbox states into fields that the getters read after the
 * dialog closes.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.history.model.OperationOptions;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Asks where a field is removed from: this document only (index 0), every document (1), or the documents the
 * current query matches (2), optionally with its skip and limit.
 */
public class RemoveFieldDialog extends BaseDialog {

  private final String fieldName;
  private final String query;
  private final boolean skipOption;
  private final boolean limitOption;
  private OperationOptions options;
  private Button[] queryButtons;
  private Button skipButton;
  private Button limitButton;
  private int queryIndex;
  private boolean applySkip;
  private boolean applyLimit;

  /**
   * Package-private; RemoveFieldDialogBuilder creates it.
   */
  RemoveFieldDialog(Shell parentShell, String fieldName, String query, boolean skipOption, boolean limitOption) {
    super(parentShell);
    this.fieldName = fieldName;
    this.query = query;
    this.skipOption = skipOption;
    this.limitOption = limitOption;
    setDialogTitle("Remove Field");
  }

  public void setOptions(OperationOptions options) {
    this.options = options;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(GridLayoutBuilder.create().numColumns(1).margins(10, 10).spacing(10, 10).build());
    new Label(composite, SWT.NONE).setText("Remove field '" + fieldName + "' from:");
    // A null or blank query gives two radios, so index 2 cannot be chosen.
    boolean hasQuery = query != null && !query.trim().isEmpty();
    queryButtons = new Button[hasQuery ? 3 : 2];
    // The third label is used only when there are three buttons, since the loop stops at the
    // button count.
    String[] labels = { "The current document", "All documents in the collection", "All documents matching the query " + query };
    for (int i = 0; i < queryButtons.length; i++) {
      queryButtons[i] = new Button(composite, SWT.RADIO);
      queryButtons[i].setText(labels[i]);
    }
    // The first radio starts selected, so one choice is always made.
    queryButtons[0].setSelection(true);
    if (hasQuery && skipOption) {
      skipButton = new Button(composite, SWT.CHECK);
      skipButton.setText("Apply the query's skip");
    }
    if (hasQuery && limitOption) {
      limitButton = new Button(composite, SWT.CHECK);
      limitButton.setText("Apply the query's limit");
    }
    return composite;
  }

  @Override
  protected void okPressed() {
    // Radios in one composite allow a single selection, so exactly one index is recorded.
    for (int i = 0; i < queryButtons.length; i++) {
      if (queryButtons[i].getSelection()) {
        queryIndex = i;
      }
    }
    // Skip and limit are forced to false unless the query radio is chosen, even when their boxes
    // are ticked.
    applySkip = queryIndex == 2 && skipButton != null && skipButton.getSelection();
    applyLimit = queryIndex == 2 && limitButton != null && limitButton.getSelection();
    super.okPressed();
  }

  public int getQueryIndex() {
    return queryIndex;
  }

  public boolean isApplySkip() {
    return applySkip;
  }

  public boolean isApplyLimit() {
    return applyLimit;
  }
}
