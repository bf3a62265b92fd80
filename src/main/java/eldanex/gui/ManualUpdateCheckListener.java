/*
 * Menu handler that runs a manual update check off the UI thread. On click the item is disabled,
 * the check runs on a named background thread, and re-enabling is posted back to the display
 * thread when the check finishes.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

import app.utils.NamedThread;
import t3.utils.gui.ColorMenuItem;
import t3.utils.online.updates.UpdateManager;

class ManualUpdateCheckListener extends SelectionAdapter
{
  final MainMenu owner;
  final ColorMenuItem button;

  ManualUpdateCheckListener(MainMenu owner, final ColorMenuItem button)
  {
    this.owner = owner;
    this.button = button;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    this.button.setEnabled(false);

    var button = this.button;

    var thread = new NamedThread(() ->
    {
      UpdateManager.getInstance().performManualUpdateCheck();

      Display.getDefault().asyncExec(() ->
      {
        // The menu item may have been disposed while the check ran, and SWT throws when setEnabled
        // is called on a disposed widget.
        if (!button.isDisposed())
          button.setEnabled(true);
      });
    }, "performManualUpdateCheck");
    thread.start();
  }
}
