/*
 * On selection, loads the tab's history through ProgressRunner, passing the tab's shell along.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.history.ProgressRunner;

class RunWithProgressListener extends SelectionAdapter {
  final HistoryTab tab;

  RunWithProgressListener(HistoryTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    ProgressRunner.run(() -> tab.loadHistory(), tab.getShell());
  }
}
