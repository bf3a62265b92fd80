/*
 * Menu handler that expands the side panel of the application window. It only ever sets expanded
 * to true, so selecting it again does not collapse the panel.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleListener extends SelectionAdapter
{
  final MainMenu owner;
  ToggleListener(MainMenu owner)
  {
    this.owner = owner;
  }
  @Override
  public void widgetSelected(SelectionEvent arg0)
  {
    owner.appWindow.getSidePanel().setExpanded(true);
  }
}
