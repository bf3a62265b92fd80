/*
 * Labels shortcut table cells with the key strokes bound to an action in the page's key bindings,
 * each formatted and joined by ", ". Two strokes formatted as X and Y show as "X, Y", and elements
 * that are not actions get "".
 */
package t3.utils.gui.dialogs.settings.pages;

import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.keymap.KeyStroke;
import t3.utils.keymap.ShortcutAction;

class ShortcutLabelProvider extends ColumnLabelProvider {
   final ShortcutsPage manager;

   ShortcutLabelProvider(ShortcutsPage manager) {
      this.manager = manager;
   }

   @Override
   public String getText(Object element) {
      if (element instanceof ShortcutAction) {
         return (String)this.manager.keyBindings.getKeyStrokes((ShortcutAction)element).stream().map(KeyStroke::format).collect(Collectors.joining(", "));
      } else {
         return "";
      }
   }
}
