package app.history.ui;

/**
 * A row of the collection history table.
 */
public class HistoryItem {
  final HistoryEvent event;

  HistoryItem(HistoryEvent event) {
    this.event = event;
  }
}
