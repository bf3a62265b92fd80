package app.history.ui;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;

import t3.sync.options.QueryFilter;

/**
 * One recorded write on a collection: its time, whether it updated or deleted, and how many documents it
 * changed.
 */
class HistoryEvent {
  private final Date time;
  private final String type;
  private final long count;

  HistoryEvent(Date time, String type, long count) {
    this.time = time;
    this.type = type;
    this.count = count;
  }

  Instant getTimestamp() {
    return time.toInstant();
  }

  /**
   * "Update" or "Delete".
   */
  String getType() {
    return type;
  }

  long getCount() {
    return count;
  }

  /**
   * Selects the history records of this write.
   */
  Document toFilter() {
    // Every record with the same time and type matches, so two writes sharing both count as one.
    return new Document("time", time).append("type", type);
  }

  static QueryFilter filterOf(Iterable<HistoryEvent> events) {
    List<Document> clauses = new ArrayList<>();
    for (HistoryEvent event : events) {
      clauses.add(event.toFilter());
    }
    // An empty list gives an $or with no clauses, which MongoDB rejects; the callers pass at least
    // one event.
    return new QueryFilter(new Document("$or", clauses));
  }
}
