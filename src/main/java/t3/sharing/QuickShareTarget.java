package t3.sharing;

/**
 * Something the Quick Share dialog can send to other users: a saved query or a connection.
 */
public interface QuickShareTarget {
}
