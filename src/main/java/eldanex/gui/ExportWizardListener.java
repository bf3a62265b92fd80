package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the export wizard in the host panel's application window.
 */
class ExportWizardListener extends SelectionAdapter
{
  final ConnectionTreePanel host;
  ExportWizardListener(ConnectionTreePanel host)
  {
    this.host = host;
  }
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    host.appWindow.openExportWizard();
  }
}
