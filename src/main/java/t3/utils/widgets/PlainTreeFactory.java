/*
 * Builds an SWT Tree through the inherited newTree helper with every flag false, returned as a
 * Widget by create.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class PlainTreeFactory extends WidgetFactoryBase {

  public Tree createTree(Composite parent) {

    return newTree(parent, false, false, false,
        false, false, false, false);
  }

  @Override
  public Widget create(Composite parent) {

    return createTree(parent);
  }
}
