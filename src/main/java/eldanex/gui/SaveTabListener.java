package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.script.ScriptFileActions;

/**
 * Saves the script of the active tab of the owner's dock to its file.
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
    ScriptFileActions.saveTab(owner.dock);
  }
}
