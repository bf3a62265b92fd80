package t3.utils.connman;

import java.io.File;

import t3.utils.settings.AppSettings;

/**
 * The saved SQL database connections (and their groups), kept in sql-connections.json in the user's config
 * directory.
 */
public class SqlConnectionHandler extends ConnectionRepository<ConnectionInfo> {

	private static final String FILE = "sql-connections.json";

	private static SqlConnectionHandler instance;

	SqlConnectionHandler(File configDir) {
		super(new File(configDir, FILE), ConnectionInfo.class);
	}

	public static synchronized SqlConnectionHandler getInstance() {
		File file = new File(AppSettings.getConfigDir(), FILE);
		if (instance == null || !instance.getRepository().getFile().equals(file)) {
			instance = new SqlConnectionHandler(AppSettings.getConfigDir());
		}
		return instance;
	}
}
