/*
 * Builds an SWT Table through the inherited newTable helper with one fixed flag set; create hands
 * that table back as a Widget.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class CheckTableFactory extends WidgetFactoryBase {

  public Table createTable(Composite parent) {
    return newTable(parent, true, true, true,
        false, true, false, true);
  }

  @Override
  public Widget create(Composite parent) {

    return createTable(parent);
  }
}
