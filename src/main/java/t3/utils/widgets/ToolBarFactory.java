/*
 * Creates a ToolBar through the inherited newToolBar helper with SWT.RIGHT, which places item text
 * to the right of icons.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;

public class ToolBarFactory extends WidgetFactoryBase {

  public ToolBar createToolBar(Composite parent) {
    return newToolBar(parent, SWT.RIGHT);
  }

  @Override
  public Widget create(Composite parent) {

    return createToolBar(parent);
  }
}
