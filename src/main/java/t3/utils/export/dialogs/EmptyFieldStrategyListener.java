/*
 * Maps the empty-field combo's visible text onto the CSV options' empty-field import strategy. It
 * then refreshes the preview and marks the page dirty.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.formatoptions.CsvOptions;

class EmptyFieldStrategyListener extends SelectionAdapter {
   final ExportOptionsPage panel;

   EmptyFieldStrategyListener(ExportOptionsPage page) {
      this.panel = page;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      // Matching is on exact label text. Any other text leaves the strategy unchanged, but the
      // preview refresh and dirty mark below still run.
      switch(this.panel.emptyFieldCombo.getText()) {
      case "Import as Null":
         this.panel.csvOptions.emptyFieldStrategy = CsvOptions.EmptyFieldImportStrategy.MAKE_NULL;
         break;
      case "Import as empty string":
         this.panel.csvOptions.emptyFieldStrategy = CsvOptions.EmptyFieldImportStrategy.MAKE_EMPTY_STRING;
         break;
      case "Exclude":
         this.panel.csvOptions.emptyFieldStrategy = CsvOptions.EmptyFieldImportStrategy.EXCLUDE;
      }

      this.panel.updatePreview();
      this.panel.markDirty();
   }
}
