/*
 * Copies the option button's checked state into the CSV options flag. It then regenerates the
 * preview before marking the page dirty, so the preview shows the new flag.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FlagSelectionListener extends SelectionAdapter {
   final ExportOptionsPage panel;

   FlagSelectionListener(ExportOptionsPage page) {
      this.panel = page;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      this.panel.csvOptions.optionEnabled = this.panel.optionButton.getSelection();
      this.panel.updatePreview();
      this.panel.markDirty();
   }
}
