/*
 * Renders a history item's event timestamp for a table column, using the default locale's short
 * date and medium time pattern shifted into the time zone from the application settings.
 */
package app.history.ui;

import java.time.chrono.Chronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.settings.AppSettings;
import t3.utils.time.ZoneHelper;

class DateLabelProvider extends ColumnLabelProvider {
  final HistoryTab tab;

  DateLabelProvider(HistoryTab tab) {
    this.tab = tab;
  }

  @Override
  public String getText(Object element) {
    HistoryItem item = ((HistoryItem) element);
    // The formatter is built on every call, so a change to the default locale or the configured
    // zone shows on the next repaint.
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern(
      DateTimeFormatterBuilder.getLocalizedDateTimePattern(FormatStyle.SHORT, FormatStyle.MEDIUM,
        Chronology.ofLocale(Locale.getDefault()), Locale.getDefault())
    ).withZone(ZoneHelper.toZoneId(AppSettings.getInstance().getTimeZone()));
    return formatter.format(item.event.getTimestamp());
  }
}
