package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the import wizard in the host panel's application window.
 */
class ImportWizardListener extends SelectionAdapter
{
  final ConnectionTreePanel host;
  ImportWizardListener(ConnectionTreePanel host)
  {
    this.host = host;
  }
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    host.appWindow.openImportWizard();
  }
}
