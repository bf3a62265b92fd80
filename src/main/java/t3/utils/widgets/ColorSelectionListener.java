package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;

/**
 * Reports the colour of a preset item of a colour menu to the consumer.
 */
class ColorSelectionListener extends SelectionAdapter {

    final Consumer consumer;
    final Color color;

    ColorSelectionListener(Consumer consumer, Color color) {
      this.consumer = consumer;
      this.color = color;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      // Always reports the colour given at construction, whatever the event holds.
      consumer.accept(color);
    }
  }
