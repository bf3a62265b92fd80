/*
 * Activates the owning analysis page whenever a watched options control, here the limit or query
 * field, gains focus.
 */
package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class PageFocusListener extends FocusAdapter {
   final AnalysisOptionsPage page;

   PageFocusListener(AnalysisOptionsPage page) {
      this.page = page;
   }

   @Override
   public void focusGained(FocusEvent e) {
      page.owner.activate();
   }
}
