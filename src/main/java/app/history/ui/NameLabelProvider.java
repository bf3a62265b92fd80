/*
 * Supplies a history item's column text as its event's count, formatted through NumberFormatter.
 */
package app.history.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.NumberFormatter;

class NameLabelProvider extends ColumnLabelProvider {
  final HistoryTab tab;

  NameLabelProvider(HistoryTab tab) {
    this.tab = tab;
  }

  @Override
  public String getText(Object element) {
    return NumberFormatter.format(((HistoryItem) element).event.getCount());
  }
}
