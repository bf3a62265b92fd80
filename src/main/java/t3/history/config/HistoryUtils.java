package t3.history.config;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.secure.store.SecureCollections;
import t3.utils.connman.Connection;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;

/**
 * The collection history settings: whether history is on, which writes it records (updates, deletes) and which
 * collections it tracks.
 */
public final class HistoryUtils {

	public static final String ENABLED_KEY = "collectionHistory.enabled";
	public static final String RECORD_UPDATES_KEY = "collectionHistory.recordUpdates";
	public static final String RECORD_DELETES_KEY = "collectionHistory.recordDeletes";

	private HistoryUtils() {
	}

	/**
	 * Read on every call, so a changed setting applies to the next check without a restart.
	 */
	private static PropertyStore store() {
		return AppSettings.getInstance().getStore();
	}

	public static boolean isValueChangeHistoryEnabled() {
		// Off unless the setting was saved as true.
		return store().getBoolean(ENABLED_KEY, false);
	}

	/**
	 * A collection is tracked while history is on, except the history collections themselves.
	 */
	public static boolean shouldPersistHistory(Connection connection, String database, String collection) {
		// Any null argument gives false; names with the SecureCollections prefix are skipped so
		// history writes are never themselves recorded.
		return isValueChangeHistoryEnabled() && connection != null && database != null && collection != null
				&& !collection.startsWith(SecureCollections.PREFIX);
	}

	public static boolean isFilterHistoryEnabled(Connection connection) {
		// Reads the record-deletes setting, on when unset; the connection is not read.
		return store().getBoolean(RECORD_DELETES_KEY, true);
	}

	public static boolean isFieldHistoryEnabled(Connection connection) {
		// Reads the record-updates setting, on when unset.
		return store().getBoolean(RECORD_UPDATES_KEY, true);
	}

	/**
	 * History is offered on any open connection.
	 */
	public static boolean isReadOnlyFlagEnabled(Connection connection) {
		return connection != null;
	}

	public static void checkHistory(Shell shell, Connection connection, String database, String collection) {
		// Only logs; nothing is shown in the shell and nothing changes.
		Logger.debug("Collection history for {}.{}: {}", database, collection,
				shouldPersistHistory(connection, database, collection) ? "tracked" : "not tracked");
	}
}
