package app.history.ui;

import java.util.List;

import t3.utils.connman.Connection2;

/**
 * Tells connections shared with a team from private ones.
 */
final class SharedConnections {

  private SharedConnections() {
  }

  static boolean isShared(Connection2 connection) {
    List<String> sharedWith = connection.getSharing().getSharedWith();
    // A null or empty sharedWith list counts as private.
    return sharedWith != null && !sharedWith.isEmpty();
  }
}
