/*
 * Builds an SWT Tree through the inherited newTree helper with a fixed flag set, returned as a
 * Widget by create.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

public class TreeFactory extends WidgetFactoryBase {

  public Tree createTree(Composite parent) {

    return newTree(parent, true, false , false,
        false, true, false, true);
  }

  @Override
  public Widget create(Composite parent) {

    return createTree(parent);
  }
}
