/*
 * Frees the result page's font when the watched widget is disposed, since SWT fonts hold native
 * resources; a null font is skipped.
 */
package app.analysis.ui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class DisposeCleanupListener implements DisposeListener {
   final ResultPage owner;

   DisposeCleanupListener(ResultPage owner) {
      this.owner = owner;
   }

   @Override
   public void widgetDisposed(DisposeEvent e) {
      if (owner.font != null) {
         owner.font.dispose();
      }
   }
}
