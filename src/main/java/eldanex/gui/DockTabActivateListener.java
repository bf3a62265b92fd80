/*
 * Selection handler that activates the dock tab currently held by a DockTabHost.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tabfolder.support.DockTabItem;

class DockTabActivateListener extends SelectionAdapter
{
  final DockTabHost holder;
  DockTabActivateListener(DockTabHost holder)
  {
    this.holder = holder;
  }
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    DockTabItem dockTab = holder.getDockTab();
    // The host may not hold a tab at this moment, so a null tab is skipped.
    if (dockTab != null)
      dockTab.activate(true);
  }
}
