/*
 * On tool item selection, opens a help shell anchored to the toolbar and hides the item's tooltip
 * while that shell is open.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.HelpShells;

class HelpShellOpener extends SelectionAdapter {

    final ToolBar toolBar;
    final String title;
    final int style;
    final ToolItem item;
    final String tooltip;

    HelpShellOpener(ToolBar toolBar, String title, int style, ToolItem item,
                    String tooltip) {
      super();
      this.toolBar = toolBar;
      this.title = title;
      this.style = style;
      this.item = item;
      this.tooltip = tooltip;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {

      Shell helpShell = HelpShells.create(toolBar.getShell(), title,
          style, 200, toolBar);

      helpShell.setVisible(true);
      helpShell.setFocus();

      // Clearing the tooltip keeps it from popping up over the help shell; the dispose listener
      // below puts the saved text back.
      item.setToolTipText(null);

      // restore the tooltip once the help shell is closed
      ToolItem item2 = item;
      String tooltip2 = tooltip;

      helpShell.addDisposeListener(dse -> {

        // The tool item can be disposed before the help shell, and setting text on a disposed SWT
        // widget throws.
        if (item2.isDisposed()){
          return;
        }

        item2.setToolTipText(tooltip2);
      });
    }
  }
