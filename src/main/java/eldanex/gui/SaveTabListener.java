package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tabs.TabStore;

/**
 * Saves the tab state of the owner's dock through TabStore.
 */
class SaveTabListener extends SelectionAdapter
{
  final MainMenu owner;
  SaveTabListener(MainMenu owner)
  {
    this.owner = owner;
  }
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    TabStore.saveTab(owner.dock);
  }
}
