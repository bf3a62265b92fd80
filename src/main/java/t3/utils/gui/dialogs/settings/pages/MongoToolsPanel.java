/*
 * Builds a settings page around a MongoToolsLocationPanel and registers the text of its labels and
 * buttons for settings search. It moves the tools mode and the restore and dump tool paths between
 * that panel and AppSettings. createContents must run before loadValues, saveValues or refresh,
 * because those methods use the panel it creates.
 */
package t3.utils.gui.dialogs.settings.pages;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.tools.MongoToolsLocationPanel;
import t3.utils.gui.dialogs.settings.SettingsPanel;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class MongoToolsPanel extends SettingsPanel {
   private MongoToolsLocationPanel toolsPanel;

   public MongoToolsPanel(Composite parent) {
      super(parent);
   }

   @Override
   protected void createContents(Composite parent) {
      this.contentComposite = new Composite(parent, 0);
      this.contentComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(25, 0).spacing(-1, 10).create());
      this.contentComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
      this.toolsPanel = new MongoToolsLocationPanel(this.contentComposite);
      // Fills a work queue with the panel's direct children. Nested composites are expanded below,
      // which walks the whole widget tree without recursion.
      Deque pending = new ArrayDeque(Arrays.asList(this.toolsPanel.getChildren()));

      // Registers the texts of all nested labels and buttons as searchable.
      while(!pending.isEmpty()) {
         // pop takes from the front while addAll appends at the back, so children are visited
         // breadth first.
         Control control = (Control)pending.pop();
         String text = null;
         if (control instanceof Label) {
            text = ((Label)control).getText();
         } else if (control instanceof Button) {
            text = ((Button)control).getText();
         } else if (control instanceof Composite) {
            pending.addAll(Arrays.asList(((Composite)control).getChildren()));
         }

         if (text != null) {
            // Copies text into a local that is never reassigned, so the lambda can capture it.
            String searchText = text;
            this.addSearchableText(() -> {
               return new Pair(searchText, control);
            });
         }
      }

      // Fills the new panel from the stored settings.
      this.loadValues();
   }

   @Override
   public void saveValues() {
      AppSettings.getInstance().setMongoToolsMode(this.toolsPanel.getToolsMode());
      AppSettings.getInstance().setToolPath(this.toolsPanel.getRestoreToolPath(), true);
      AppSettings.getInstance().setToolPath(this.toolsPanel.getDumpToolPath(), true);
   }

   @Override
   protected void loadValues() {
      // Clears the panel first so each load starts empty before the stored mode and paths are
      // applied.
      this.toolsPanel.clear();
      this.toolsPanel.setToolsMode(AppSettings.getInstance().getMongoToolsMode());
      this.toolsPanel.setRestoreToolPath(AppSettings.getInstance().getToolPath("mongorestore"));
      this.toolsPanel.setDumpToolPath(AppSettings.getInstance().getToolPath("mongodump"));
   }

   @Override
   public void refresh() {
      this.loadValues();
   }
}
