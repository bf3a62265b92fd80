/*
 * Reports null to the given Consumer on every selection, which ColorMenus wires to its default
 * item in the color menu.
 */
package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NullColorSelectionListener extends SelectionAdapter {

    final Consumer consumer;

    NullColorSelectionListener(Consumer consumer) {
      super();
      this.consumer = consumer;
    }

    @Override
    public void widgetSelected(SelectionEvent inner) {
      this.consumer.accept(null);
    }
  }
