/*
 * Selection handler that finds the dock manager for the shell holding the ProfilerCanvas, takes
 * that manager's active tab folder, and has the MainWindow singleton activate that folder.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tabfolder.support.DockManager;
import t3.utils.tabfolder.support.TabFolder;

class ShellSelectionListener extends SelectionAdapter
{
  final ProfilerCanvas menu;
  ShellSelectionListener(ProfilerCanvas menu)
  {
    this.menu = menu;
  }
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    TabFolder folder_ = DockManager.forShell(menu.getShell()).getActiveFolder();
    MainWindow.getInstance().activateFolder(folder_);
  }
}
