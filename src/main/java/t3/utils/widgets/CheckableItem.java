/*
 * Builds an SWT Table through the inherited newTable helper; its flags match CheckTableFactory's
 * except the fourth, which is true here.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class CheckableItem extends WidgetFactoryBase {

  public Table createTable(Composite parent) {
    return newTable(parent, true, true, true,
        true, true, false, true);
  }

  @Override
  public Widget create(Composite parent) {

    return createTable(parent);
  }
}
