package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.settings.SettingsNavigator;
import t3.utils.gui.dialogs.settings.pages.SettingsPage;

class OpenColorSettingsSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  OpenColorSettingsSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    SettingsNavigator.open(view.getShell(), SettingsPage.COLORS);
  }
}
