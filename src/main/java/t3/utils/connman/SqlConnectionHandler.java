package t3.utils.connman;

import java.io.File;
import java.util.UUID;

import eldanex.gui.MainWindow;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.settings.AppSettings;
import t3.veltavio.SqlConnection;

/**
 * The saved SQL database connections (and their groups), kept in sql-connections.json in the user's config
 * directory.
 */
public class SqlConnectionHandler extends ConnectionRepository<SqlConnection> {

	private static final String FILE = "sql-connections.json";

	private static SqlConnectionHandler instance;

	SqlConnectionHandler(File configDir) {
		super(new File(configDir, FILE), SqlConnection.class);
	}

	public static synchronized SqlConnectionHandler getInstance() {
		File file = new File(AppSettings.getConfigDir(), FILE);
		// Rebuilt when the config directory has changed since the last call, so the handler always
		// reads the file of the current directory.
		if (instance == null || !instance.getRepository().getFile().equals(file)) {
			instance = new SqlConnectionHandler(AppSettings.getConfigDir());
		}
		return instance;
	}

	public SqlConnection getSqlConnection(UUID id) {
		return getConnection(id);
	}

	@Override
	public SqlConnection getFallback() {
		// A new connection on each call, so no two callers share the same fallback object.
		return new SqlConnection();
	}

	/**
	 * SQL connections have no editor of their own: they are set up where an SQL import or migration chooses its
	 * source.
	 */
	@Override
	protected boolean openEditor(SqlConnection connection) {
		// Only shows where SQL connections are edited; nothing is changed here.
		MessageDialogs.showMessage(MainWindow.getShell(), "SQL connections",
				"SQL connections are created and edited where an SQL import or migration chooses its source.");
		// False, since no connection was created or edited.
		return false;
	}
}
