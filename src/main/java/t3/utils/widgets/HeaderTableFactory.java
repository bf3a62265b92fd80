/*
 * Builds an SWT Table through the inherited newTable helper with a fixed flag set, and returns it
 * as a Widget from create.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

public class HeaderTableFactory extends WidgetFactoryBase {

  public Table createTable(Composite parent) {
    return newTable(parent, true, true, false,
        true, false, false, true);
  }

  @Override
  public Widget create(Composite parent) {

    return createTable(parent);
  }
}
