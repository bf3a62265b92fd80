package t3.utils.tableviews;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyForwarder extends KeyAdapter {

  final TableViewerHost host;

  KeyForwarder(TableViewerHost host) {
    this.host = host;
  }

  @Override
  public void keyPressed(KeyEvent arg0) {
    // Every key press is forwarded first; Enter (or keypad Enter) is then also reported to
    // listeners as an Enter press.
    host.listeners.forEach((Consumer<TableViewerListener>) (listener) -> listener.keyPressed(arg0));

    if (arg0.keyCode == SWT.CR || arg0.keyCode == SWT.KEYPAD_CR)
      host.listeners.forEach((Consumer<TableViewerListener>) (listener) -> listener.onEnterPressed());
  }
}
