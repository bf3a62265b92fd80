package t3.utils.gui.dialogs.settings.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;

class ConnectionSelectionHandler extends SelectionAdapter {
   final Text passwordText;
   final ToolItem toolItem;
   final ConnectionSettingsPage owner;

   ConnectionSelectionHandler(ConnectionSettingsPage owner, Text passwordText, ToolItem toolItem) {
      this.owner = owner;
      this.passwordText = passwordText;
      this.toolItem = toolItem;
   }

   // Toggles the password field between masked and plain text.
   @Override
   public void widgetSelected(SelectionEvent event) {
      if (this.passwordText.getEchoChar() == 0) {
         this.passwordText.setEchoChar(this.owner.passwordEchoChar);
         this.toolItem.setImage(ColorPalette.getImage(IconKey.ShowPassword));
      } else {
         this.passwordText.setEchoChar('\u0000');
         this.toolItem.setImage(ColorPalette.getImage(IconKey.HidePassword));
      }

   }
}
