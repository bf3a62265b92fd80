/*
 * Resets every "don't show again" choice and sets the trial store's never-ask flag to false, then
 * saves that store. Finally it tells the user through an info dialog on the owner page's shell.
 */
package t3.utils.gui.dialogs.settings.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PreferencesHub;
import t3.utils.settings.PropertyStore;

class ResetDialogsSelectionListener extends SelectionAdapter {
   final GeneralSettingsPage owner;

   ResetDialogsSelectionListener(GeneralSettingsPage owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      AppSettings.getInstance().getDontShowAgainSettings().resetAll();
      PropertyStore trialSettings = PreferencesHub.getInstance().getStore("TrialSettings");
      trialSettings.setBoolean("trialNeverAsk", false);
      trialSettings.save();
      // The message appears only after both resets and the save have run, so an exception in any
      // of them stops the confirmation.
      MessageDialogs.showInfo(this.owner.contentComposite.getShell(), "Reset Dialog & Warnings", "All dialogs and warnings with \"Don't show this message again\" are reset.");
   }
}
