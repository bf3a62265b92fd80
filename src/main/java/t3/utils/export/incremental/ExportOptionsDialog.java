/*
 * Builds a dialog of export-wide choices: an update mode radio, a filter text with a Clear button,
 * a sync check box and a pair of show/hide radios for incremental execution. The caller sets the
 * fields before opening, since createDialogArea reads them to preset the controls, and reads them
 * back after the dialog closes. Each listener class is given this dialog, and the hide listener is
 * also given both incremental radios.
 */
package t3.utils.export.incremental;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.UpdateMode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Options of the whole export: the update mode, a filter text, syncing, and whether "Incremental Execution" is
 * shown. Callers read the choices from the fields after the dialog closes.
 */
class ExportOptionsDialog extends Dialog
{
  UpdateMode updateMode;
  boolean syncEnabled;
  boolean hideIncremental;
  final boolean hasIncrementalUnits;

  Text filterText;
  Button syncCheckbox;

  ExportOptionsDialog(Shell parentShell, boolean hasIncrementalUnits)
  {
    super(parentShell);
    this.hasIncrementalUnits = hasIncrementalUnits;
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite result = new Composite(parent, SWT.NULL);
    result.setLayout(GridLayoutBuilder.create().columns(2).margins(15, 13).build());
    result.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

    Button alwaysUpdate = new Button(result, SWT.RADIO);
    alwaysUpdate.setText("Always update");
    alwaysUpdate.setLayoutData(GridDataBuilder.create().span(2, 1).build());
    // A null updateMode leaves this radio unselected.
    alwaysUpdate.setSelection(updateMode == UpdateMode.ALWAYS_UPDATE);
    alwaysUpdate.addSelectionListener(new AlwaysUpdateListener(this));

    filterText = new Text(result, SWT.BORDER);
    // The filter field grabs the spare width of the two-column grid, leaving the Clear button its
    // natural size.
    filterText.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
    Button clear = new Button(result, SWT.PUSH);
    clear.setText("Clear");
    clear.addSelectionListener(new ClearTextListener(this));

    syncCheckbox = new Button(result, SWT.CHECK);
    syncCheckbox.setText("Sync");
    syncCheckbox.setLayoutData(GridDataBuilder.create().span(2, 1).build());
    syncCheckbox.setSelection(syncEnabled);
    syncCheckbox.addSelectionListener(new SyncCheckboxListener(this));

    // The inner composite makes the two incremental radios their own group, since SWT radios in
    // one parent deselect each other and would otherwise clash with the Always update radio.
    Composite incrementalGroup = new Composite(result, SWT.NULL);
    incrementalGroup.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());
    incrementalGroup.setLayoutData(GridDataBuilder.create().span(2, 1).build());
    Button showButton = new Button(incrementalGroup, SWT.RADIO);
    showButton.setText("Show Incremental Execution");
    showButton.setLayoutData(GridDataBuilder.create().span(2, 1).build());
    Button hideButton = new Button(incrementalGroup, SWT.RADIO);
    hideButton.setText("Hide Incremental Execution");
    hideButton.setLayoutData(GridDataBuilder.create().span(2, 1).build());
    showButton.setSelection(hideIncremental);
    hideButton.setSelection(!hideIncremental);
    hideButton.addSelectionListener(new HideIncrementalListener(this, hideButton, showButton));
    return result;
  }
}
