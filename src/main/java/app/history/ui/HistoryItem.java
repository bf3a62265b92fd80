package app.history.ui;

import java.util.List;

import t3.restore.history.DpiUtil;
import t3.sync.options.ActionType;
import t3.sync.options.QueryFilter;

/**
 * A row of the collection history table.
 */
public class HistoryItem {
  final HistoryEvent event;
  /**
   * The restore of this row: its history records, written back as an update.
   */
  public final ActionInfo actionInfo;
  /**
   * Set by the last restore-conflict calculation of this row; null before any.
   */
  public DpiUtil conflictStatus;

  /**
   * The history records a restore reads and the write it does with them.
   */
  public static final class ActionInfo {
    private final QueryFilter query;
    private final ActionType action;

    ActionInfo(QueryFilter query, ActionType action) {
      this.query = query;
      this.action = action;
    }

    public QueryFilter getQuery() {
      return query;
    }

    public ActionType getAction() {
      return action;
    }
  }

  HistoryItem(HistoryEvent event) {
    this.event = event;
    // Built from this one event, so the restore covers exactly this row's records; the action is
    // always an update, also for a recorded delete.
    this.actionInfo = new ActionInfo(HistoryEvent.filterOf(List.of(event)), ActionType.Update);
  }
}
