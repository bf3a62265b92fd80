/*
 * Binds one export option to the restore page. Each selection on the option's control asks the
 * page to apply that option, which adds or removes it in every import source's tool options.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.ExportOption;

class OptionToggleListener extends SelectionAdapter {
   final ExportOption option;
   final RestoreOptionsPage page;

   OptionToggleListener(RestoreOptionsPage restoreOptionsPage, ExportOption option) {
      this.page = restoreOptionsPage;
      this.option = option;
   }

   @Override
   public void widgetSelected(SelectionEvent selectionEvent) {
      this.page.applyOption(this.option);
   }
}
