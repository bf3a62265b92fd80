/*
 * Builds an SWT Table through the inherited newTable helper with a fixed flag set, returned as a
 * Widget by create.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class CompactTableFactory extends WidgetFactoryBase {

  public Table createTable(Composite parent) {
    return newTable(parent, false, true, false,
        true, false, false, false);
  }

  @Override
  public Widget create(Composite parent) {

    return createTable(parent);
  }
}
