/*
 * A dialog that captures a new key stroke for one shortcut action and reports which other visible
 * actions already use that stroke. Its area holds an info label, a text field and a hidden
 * conflict panel. A CycleException key listener sits on both the area and the text field, and
 * traversal is blocked so every key reaches it. updateConflicts gets the conflicts for selectedKey
 * from findConflicts, shows or collapses the conflict panel, and resizes the dialog. Callers read
 * the result with getSelectedKey.
 */
package t3.utils.gui.dialogs.settings.pages;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.keymap.KeyStroke;
import t3.utils.keymap.ShortcutAction;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

class SortMode extends BaseDialog {
   private final ShortcutAction shortcut;
   /**
    * Null until a key is chosen, and while it is null findConflicts returns an empty list.
    */
   KeyStroke selectedKey;
   Text keyText;
   private Composite conflictPanel;
   private Label conflictLabel;
   final ShortcutsPage manager;

   protected SortMode(ShortcutsPage manager, Shell shell, ShortcutAction shortcut) {
      super(shell);
      this.manager = manager;
      this.shortcut = shortcut;
      this.setDialogTitle("Add shortcut for " + shortcut.getDescription());
   }

   @Override
   protected Control createDialogArea(Composite parent) {
      Composite area = new Composite(parent, 0);
      area.setLayout(GridLayoutBuilder.swtDefaults().extendedMargins(10, 10, 10, 0).spacing(10, 10).create());
      area.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
      Label infoLabel = new Label(area, 64);
      infoLabel.setText("Choose a new shortcut. Once you have decided, press OK to confirm.");
      this.keyText = new Text(area, 16779272);
      this.keyText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
      CycleException keyListener = new CycleException(this);
      area.addKeyListener(keyListener);
      this.keyText.addKeyListener(keyListener);
      // Keys such as Tab or Escape are captured as shortcuts instead of moving focus.
      area.addTraverseListener((event) -> {
         event.doit = false;
      });
      this.keyText.addTraverseListener((event) -> {
         event.doit = false;
      });
      this.conflictPanel = new Composite(area, 0);
      this.conflictPanel.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).create());
      // A height hint of 0 stops the hidden panel from taking space until a conflict appears.
      this.conflictPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(-1, 0).create());
      this.conflictPanel.setVisible(false);
      (new Label(this.conflictPanel, 0)).setImage(ColorPalette.getImage(IconKey.Warning));
      (new Label(this.conflictPanel, 0)).setText("Already assigned to:");
      this.conflictLabel = new Label(this.conflictPanel, 0);
      this.conflictLabel.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).create());
      return area;
   }

   @Override
   protected void createButtonsForButtonBar(Composite parent) {
      super.createButtonsForButtonBar(parent);
      // Button 0 starts disabled, so the dialog cannot be confirmed until other code enables it.
      this.getButton(0).setEnabled(false);
   }

   final void updateConflicts() {
      List<ShortcutAction> conflicts = this.findConflicts();
      // Lists one conflict per line in the form " - description (category name)".
      this.conflictLabel.setText(conflicts.stream().map((action) -> {
         return " - " + action.getDescription() + " (" + ShortcutsPage.getCategoryName(action.getCategory()) + ")";
      }).map((line) -> {
         // Doubles each ampersand so the label shows it as a literal character instead of a
         // mnemonic marker.
         return line.replace("&", "&&");
      }).collect(Collectors.joining("\n")));
      // A hint height of -1 lets the panel take its natural size when there are conflicts, and 0
      // collapses it when the list is empty.
      this.conflictPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(-1, conflicts.isEmpty() ? 0 : -1).create());
      this.conflictPanel.setVisible(!conflicts.isEmpty());
      // The relayout and resize are needed after changing visibility and layout data, or the
      // dialog keeps its old size.
      this.conflictPanel.getParent().layout(true, true);
      this.resizeToContent();
   }

   public KeyStroke getSelectedKey() {
      return this.selectedKey;
   }

   public List<ShortcutAction> findConflicts() {
      if (this.selectedKey == null) {
         return Collections.emptyList();
      } else {
         // Checks every ShortcutAction value except the one being edited and the hidden ones, and
         // keeps those whose bound strokes contain the selected key.
         return Arrays.stream(ShortcutAction.values()).filter((action) -> {
            return action != this.shortcut;
         }).filter(Predicate.not(ShortcutAction::isHidden)).filter((action) -> {
            return this.manager.keyBindings.getKeyStrokes(action).contains(this.selectedKey);
         }).collect(Collectors.toList());
      }
   }
}
