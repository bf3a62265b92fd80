/*
 * Creates a flat, read-only drop-down Combo, so users pick listed items but cannot type free text;
 * create returns it as a Widget.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

class ComboFactory extends WidgetFactoryBase {

  public Combo createCombo(Composite parent) {
    return new Combo (parent, SWT.FLAT | SWT.READ_ONLY | SWT.DROP_DOWN);
  }

  @Override
  public Widget create(Composite parent) {

    return createCombo(parent);
  }
}
